/*
 * Order confirmation screen for a parking product. init copies the product, park, price and
 * validity details from the launching intent, shows them, and wires the submit button. Submitting
 * maps the product name and type to numeric codes, generates an order id and posts the order with
 * myhandler as the callback. myhandler reads the JSON reply: codes "0", "2", "3" and "7" only show
 * the server message, "4" offers to pay an order already submitted, and any other code goes
 * straight to PayOrderOfProduct with the same details.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubmitOrderOfProduct extends Activity {
	TextView submit;
	TextView parkname;
	TextView price;
	TextView total;
	/**
	 * Set in init from intent extras and forwarded unchanged to PayOrderOfProduct.
	 */
	private String productname, producttype, parkid, s_parkname, s_price;
	private String validate, valitime;
	/**
	 * Generated on each submit tap; forwarded only when a new order is accepted.
	 */
	private String orderid;
	private int skipindex;
	/**
	 * Sent as "productid" in the order request.
	 */
	private String productid;
	/**
	 * Numeric codes filled on submit; each keeps its previous value, at first empty, when no
	 * literal matches.
	 */
	String pname = "", ptype = "";
	/**
	 * Created only when a submit request is sent, so it is null until then, which the handler's
	 * null checks cover.
	 */
	CustomProgressDialog progressdialog;
	// 网络反馈
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On a network error msg.obj itself is the toast text.
			if (msg.what == Constant.NETWORK_ERROR) {

				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				if (progressdialog != null) {
					progressdialog.cancel();
				}

			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Log.v("SubmitOrder", msg.obj.toString());
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// Both "ordernum" and "orderid" are read before the result is checked, so a
					// reply missing either key ends in the JSONException branch and shows nothing,
					// even for error codes.
					final String ordernum = response_data.getString("ordernum");
					final String s_orderid = response_data.getString("orderid");
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else if(result.equals("2")){
						
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						
					}else if(result.equals("3")){
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						
					}else if (result.equals("4")) {
						// Code 4: an order for this product already exists; the dialog shows the
						// server's order id and offers to pay it.
						final Dialog dialog = new Dialog(
								SubmitOrderOfProduct.this, R.style.mydialog);
						View view = LayoutInflater.from(
								SubmitOrderOfProduct.this).inflate(
								R.layout.notlogindialog, null);
						ImageView image = (ImageView) view
								.findViewById(R.id.image);
						// The dialog layout's image is hidden and its login button is relabelled
						// as the pay button.
						image.setVisibility(View.GONE);
						TextView text = (TextView) view
								.findViewById(R.id.alarmtext);
						text.setText("亲,您已经提交了本产品的订单,无需重复提交,订单号为:"
								+ s_orderid);
						final TextView ok = (TextView) view
								.findViewById(R.id.gologin);
						final TextView cancle = (TextView) view
								.findViewById(R.id.cancle);
						ok.setText("去支付");
						dialog.setContentView(view);
						dialog.show();
						View.OnClickListener ls = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// One listener serves both buttons and tells them apart by view
								// identity.
								if (v.equals(cancle)) {
									dialog.dismiss();
								} else if (v.equals(ok)) {
									dialog.dismiss();
									Intent intent = new Intent(
											SubmitOrderOfProduct.this,
											PayOrderOfProduct.class);
									intent.putExtra("parkid", parkid);
									intent.putExtra("parkname", s_parkname);
									intent.putExtra("productname", productname);
									intent.putExtra("producttype", producttype);
									intent.putExtra("price", s_price);
									// Paying the existing order, so the server's order id is
									// passed rather than the one generated on this tap.
									intent.putExtra("orderid", s_orderid);
									intent.putExtra("ordernum", ordernum);
									intent.putExtra("validate", validate);
									intent.putExtra("valitime", valitime);
									startActivity(intent);
									finish();
								}
							}
						};
						ok.setOnClickListener(ls);
						cancle.setOnClickListener(ls);
					} else if(result.equals("7")){
						Toast.makeText(SubmitOrderOfProduct.this, message,
								Toast.LENGTH_SHORT).show();
					} 
					
					else {
						// Any other code is handled as a newly created order: the id generated on
						// this tap is forwarded with the server's order number, and this screen
						// closes.
						Toast.makeText(SubmitOrderOfProduct.this, message,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SubmitOrderOfProduct.this,
								PayOrderOfProduct.class);
						intent.putExtra("parkid", parkid);
						intent.putExtra("parkname", s_parkname);
						intent.putExtra("productname", productname);
						intent.putExtra("producttype", producttype);
						intent.putExtra("price", s_price);
						intent.putExtra("orderid", orderid);
						intent.putExtra("ordernum", ordernum);
						intent.putExtra("validate", validate);
						intent.putExtra("valitime", valitime);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_orders_of_product);
		init();
	}

	// 初始化
	private void init() {
		Intent intent = getIntent();
		productname = intent.getStringExtra("productname");
		producttype = intent.getStringExtra("producttype");
		parkid = intent.getStringExtra("parkid");
		s_parkname = intent.getStringExtra("parkname");
		s_price = intent.getStringExtra("price");
		productid = intent.getStringExtra("productid");
		skipindex = intent.getIntExtra("SKIPINDEX", 0);
		validate = intent.getStringExtra("validate");
		valitime = intent.getStringExtra("valitime");

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.toptitle)).setText(getResources()
				.getString(R.string.product_submit));
		parkname = (TextView) findViewById(R.id.submit_orders_parkname);
		// Park name followed by the product type in parentheses; the unit price and the total show
		// the same value because one product is ordered.
		parkname.setText(s_parkname + "(" + producttype + ")");
		price = (TextView) findViewById(R.id.submit_orders_price);
		price.setText(s_price + "元");
		total = (TextView) findViewById(R.id.submit_orders_total);
		total.setText(s_price + "元");
		submit = (TextView) findViewById(R.id.submit_orders_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Para> paras = new ArrayList<Para>();
				// Keys listed in the same order as the values array below.
				String[] keys = { "userid", "orderid", "parkid", "cartype",
						"platenumber", "productname", "producttype",
						"productid", "price" };
				// The product name maps to "1" for the one literal matched here and to "2" for
				// anything else.
				if (productname.equals("错时停车")) {

					pname = "1";
				} else {

					pname = "2";

				}
				// Type codes 1 to 4 as matched below; codes 1 and 2 each cover two literals, so,
				// for example, the third or fourth literal gives "2".
				if (producttype.equals("月卡") || producttype.equals("夜间卡")) {
					ptype = "1";

				} else if (producttype.equals("季卡")
						|| producttype.equals("日间卡")) {
					ptype = "2";

				} else if (producttype.equals("半年卡")) {
					ptype = "3";

				} else if (producttype.equals("年卡")) {
					ptype = "4";

				}
				// A new id is made on every tap, so a repeated tap sends a different orderid.
				orderid = FunctionSource.createOrderid();
				// Without a logged-in user the tap does nothing and shows no message.
				if (Constant.user != null) {

					// Also needs Constant.usercar, for the car type and plate number.
					String[] values = { Constant.user.userid, orderid, parkid,
							Constant.usercar.getCartype(),
							Constant.usercar.getPlatenumber(), pname, ptype,
							productid, s_price };
					paras = FunctionSource.setParas(keys, values);
					// A new dialog is created for each submit and cancelled by myhandler.
					progressdialog = CustomProgressDialog
							.createDialog(SubmitOrderOfProduct.this);
					progressdialog.show();
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
							"http://api.service.example:8000/android/submitproductorder/", paras, myhandler);
				}

			}
		});
	}

	// 点击返回
	public void back(View v) {
		finish();
	}

}
