/*
 * The screen builds the order text once from the intent extras in onCreate, then in onResume
 * redraws it with the wallet balance from Constant.user, so the balance is current whenever the
 * screen returns to the front. A tap either hands the order id to LzBankPay or starts the wallet
 * path. The wallet path checks the balance first, then whether a wallet password exists, and only
 * then asks for it. A matching password posts payproductorder through PostData2, and payhandler
 * reads the reply, updating the shared balance and closing the screen on success.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;

import draretix.LzBankPay;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows a product order (from SubmitOrderOfProduct or OrderAdapter) and pays it: from the wallet
 * after the wallet password, or by bank card through LzBankPay. A user without a wallet password
 * sets one first (index 135); the password screens then bring this screen back to the front.
 */
public class PayOrderOfProduct extends Activity implements View.OnClickListener {
	/**
	 * price stays text until the wallet button parses it with Double.parseDouble, so a missing or
	 * non-numeric extra throws at that tap, not here.
	 */
	private String price, orderid, ordertext;
	private TextView detail;
	/**
	 * Counts wrong wallet passwords for the life of this activity, across dialogs; it is never
	 * reset.
	 */
	private int mistakecount;
	private CustomProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_of_product);
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		orderid = intent.getStringExtra("orderid");
		String valitime = intent.getStringExtra("valitime");
		// Concatenating a null extra puts the text "null" in the detail. Only valitime is checked,
		// and its line is left out when it is absent.
		ordertext = "停车场：" + intent.getStringExtra("parkname")
				+ "\n产品：" + intent.getStringExtra("productname") + "(" + intent.getStringExtra("producttype") + ")"
				+ "\n订单号：" + intent.getStringExtra("ordernum")
				+ "\n有效期：" + intent.getStringExtra("validate")
				+ (valitime != null ? "\n每日时段：" + valitime : "")
				+ "\n金额：" + price + "元";
		detail = (TextView) findViewById(R.id.pay_product_detail);
		findViewById(R.id.pay_product_wallet).setOnClickListener(this);
		findViewById(R.id.pay_product_bank).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume rather than in onCreate, so a balance changed on another screen
		// (for example by a top-up) shows up when the user comes back.
		detail.setText(ordertext + "\n钱包余额：" + Constant.user.getAccountremain() + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_product_bank:
			Intent intent = new Intent(this, LzBankPay.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			break;
		case R.id.pay_product_wallet:
			// The balance is checked before the password. For example, price "20.5" against a
			// balance of 20.0 only shows the toast, and no dialog opens.
			if (Double.parseDouble(price) > Constant.user.getAccountremain()) {
				Toast.makeText(getApplicationContext(), "您的账户余额不足，请充值", Toast.LENGTH_SHORT).show();
			} else if (Constant.user.getPaypasswd() == null || Constant.user.getPaypasswd().equals("")) {
				askForPaypasswd();
			} else {
				inputPaypasswd();
			}
			break;
		}
	}

	// No wallet password yet: offer to set one (MyInformationVerifyActivity, index 135).
	private void askForPaypasswd() {
		// Reuses the not-logged-in dialog layout: the image is hidden, and the texts of its two
		// buttons are replaced.
		final Dialog dialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.notlogindialog, null);
		dialog.setContentView(view);
		dialog.show();
		view.findViewById(R.id.image).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.alarmtext)).setText("亲，您尚未设置钱包密码");
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		TextView ok = (TextView) view.findViewById(R.id.gologin);
		cancle.setText("以后再说");
		ok.setText("去设置");
		View.OnClickListener ls = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons close the dialog, and only the gologin button, relabelled "set",
				// opens the password screen.
				dialog.cancel();
				if (v.getId() == R.id.gologin) {
					Intent intent = new Intent(PayOrderOfProduct.this, MyInformationVerifyActivity.class);
					intent.putExtra("index", 135);
					startActivity(intent);
				}
			}
		};
		cancle.setOnClickListener(ls);
		ok.setOnClickListener(ls);
	}

	// The wallet password is checked against the user's MD5; more than three mistakes log the user out.
	private void inputPaypasswd() {
		final Dialog dialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.inputpaypasswd, null);
		dialog.setContentView(view);
		dialog.show();
		final EditText paypasswd = (EditText) view.findViewById(R.id.inputpaypasswd);
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		view.findViewById(R.id.gologin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed input is hashed and compared with the MD5 stored on the user. That
				// hash, not the typed text, is then sent as paypasswd.
				String md5 = FunctionSource.getMD5Code(paypasswd.getText().toString().trim());
				if (md5.equals(Constant.user.getPaypasswd())) {
					dialog.cancel();
					String[] keys = { "userid", "orderid", "paypasswd" };
					String[] values = { Constant.user.getUserid(), orderid, md5 };
					// The spinner stays up until payhandler cancels it on the reply.
					progressdialog = CustomProgressDialog.createDialog(PayOrderOfProduct.this);
					progressdialog.show();
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.service.example:8000/android/payproductorder/",
							FunctionSource.setParas(keys, values), payhandler);
					// Returning here keeps a correct entry from reaching the mistake counter
					// below.
					return;
				}
				mistakecount++;
				Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
				// Wrong entries one to three only show "wrong password". The fourth makes
				// mistakecount 4, which is greater than 3, so the user is logged out, the saved
				// login is cleared, and Login replaces this screen.
				if (mistakecount > 3) {
					Toast.makeText(getApplicationContext(), "您输入钱包密码错误次数已超过三次",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
					Constant.user = null;
					FunctionSource.clearLoginHistory(getApplicationContext());
					startActivity(new Intent(PayOrderOfProduct.this, Login.class));
					finish();
				}
			}
		});
	}

	// Reply of payproductorder: result "1" paid (accountremain = new balance), else message tells why.
	Handler payhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelled first on every reply, including network errors, so the spinner never
			// outlives the request.
			if (progressdialog != null) {
				progressdialog.cancel();
			}
			// On NETWORK_ERROR, msg.obj holds exception text, not JSON, so it must not reach the
			// parser below.
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject response_data = (JSONObject) new JSONTokener(msg.obj.toString()).nextValue();
				// The server's message is shown whatever the result is.
				Toast.makeText(getApplicationContext(), response_data.getString("message"),
						Toast.LENGTH_SHORT).show();
				// Only result "1" stores the new balance and closes the screen. Any other result
				// leaves the screen open so that payment can be tried again.
				if (response_data.getString("result").equals("1")) {
					Constant.user.setAccountremain(response_data.getDouble("accountremain"));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void back(View v) {
		finish();
	}
}
