/*
 * Shows the products one parking lot offers for a chosen product and card type, all given as
 * string extras of the launching Intent. onCreate reads the extras, fills the header texts and
 * attaches an adapter over an empty shared list. onResume posts the query parameters with
 * myhandler as the callback and shows a progress dialog. myhandler parses the JSON reply, sets the
 * address, rebuilds productDatas and refreshes the adapter, and every branch cancels the dialog. A
 * productname of "2" and any other value choose different row layouts and item names.
 */
package com.dralatec.product;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.my.ProductDetailData;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductDetail extends Activity implements View.OnClickListener {

	private Resources res;

	private TextView toptitle;
	private String parkname_str;
	private String cardtype_str;
	private String parkid_str;
	private TextView parkname;
	private TextView address;
	private TextView cardtype;
	private ListView productdetaillist;
	private ProductDetailAdapter detailAdapter;

	private CustomProgressDialog mydialog;
	private String productname_str;
	
	
	
	/**
	 * Shared with detailAdapter by reference, so clearing or adding here and then calling
	 * notifyDataSetChanged is how the list view changes.
	 */
	private List<ProductDetailData> productDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.productdetail1);

		initview();
	}

	private void initview() {
		res = getResources();
		// getExtras() must be non-null, and productname and cardtype must hold integer strings,
		// since they are compared and parsed below.
		parkname_str = this.getIntent().getExtras().getString("parkname");
		cardtype_str = this.getIntent().getExtras().getString("cardtype");
		parkid_str = this.getIntent().getExtras().getString("parkid");
		productname_str = this.getIntent().getExtras().getString("productname");
		
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText(res.getString(R.string.product));

		parkname = (TextView) findViewById(R.id.parkname);
		address = (TextView) findViewById(R.id.address);
		cardtype = (TextView) findViewById(R.id.cardtype);

		productdetaillist = (ListView) findViewById(R.id.productdetaillist);

		productDatas = new ArrayList<ProductDetailData>();
	
		// The flag makes the adapter hide the daily time-range row when productname is "2".
		if(productname_str.equals("2")){
			detailAdapter = new ProductDetailAdapter(ProductDetail.this, productDatas,true);
		}else{
			detailAdapter = new ProductDetailAdapter(ProductDetail.this, productDatas,false);
		}
		// Text of the single placeholder row the adapter draws while productDatas is empty.
		detailAdapter.setContent("这个停车场暂时没有该产品");
		detailAdapter.setBackgroundcolor(getResources().getColor(
				R.color.normal_bg));
		detailAdapter.setTextcolor(getResources().getColor(
				R.color.normalfontcolor));
		productdetaillist.setAdapter(detailAdapter);
			

		parkname.setText(parkname_str + "");
		// Both extras are 1-based: productname "2" and cardtype "3" give row 1, column 2, which is
		// the third entry of the second row of get_card_type_name's table.
		cardtype.setText(get_card_type_name(Integer.parseInt(productname_str) - 1,
				Integer.parseInt(cardtype_str) - 1) + "");

	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The extras are read again on every resume, and a new request and a new dialog are made
		// each time, so the list is fetched again whenever the screen comes back to the
		// foreground.
		cardtype_str = this.getIntent().getExtras().getString("cardtype");
		parkid_str = this.getIntent().getExtras().getString("parkid");
		productname_str = this.getIntent().getExtras().getString("productname");
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("producttype", cardtype_str));
		paras.add(new Para("parkid", parkid_str));
		paras.add(new Para("productname", productname_str));
		Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
		FunctionSource.PostData2(
				"http://app.parkservice.example:8000/android/getpartproduct/", paras,
				myhandler);

		mydialog = CustomProgressDialog.createDialog(this);
		mydialog.show();

	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Maps a 0-based row and column to a card-type label; row 0 has two entries and row 1 has
	 * four, and indexes outside those ranges throw ArrayIndexOutOfBoundsException.
	 */
	private String get_card_type_name(int row, int column) {

		String[][] productitems = { { "夜间卡", "日间卡" }, { "月卡", "季卡", "半年卡", "年卡" } };

		return productitems[row][column];
	}

	/**
	 * Built while the activity is constructed, so the no-argument Handler binds to the main
	 * thread's looper and handleMessage can touch views directly.
	 */
	Handler myhandler = new Handler() {
		private String str;

		public void handleMessage(Message msg) {

			// Only what == 200 is parsed; any other code just closes the progress dialog.
			if (msg.what == 200) {
				str = (String) msg.obj;

				try { 
					JSONTokener jsonParser = new JSONTokener(str);
					
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();

					// All three keys are read before result is checked, so a reply without any of
					// them throws and goes straight to finally; parkaddress is shown even when
					// result is not "1".
					String result = response_data.getString("result");
					String productlist =response_data.getString("productlist");
					address.setText(""+response_data.getString("parkaddress"));

					if (result.equals("1")) {
						// Clearing before parsing means an exception inside the loop leaves only
						// the items added so far, and finally then shows those.
						productDatas.clear();
						detailAdapter.notifyDataSetChanged();
						JSONArray array = new JSONArray(productlist);
						

						for (int i = 0; i < array.length(); i++) {

							ProductDetailData pData = new ProductDetailData();

							pData.setBegindate(array.getJSONObject(i)
									.getString("begindate"));
							pData.setEnddate(array.getJSONObject(i)
									.getString("enddate"));
							pData.setBegintime(array.getJSONObject(i)
									.getString("begintime"));
							pData.setEndtime(array.getJSONObject(i)
									.getString("endtime"));
							pData.setPrice(array.getJSONObject(i).getString(
									"price"));
							pData.setProductid(array.getJSONObject(i)
									.getString("productid"));
							// paynum and totalnum arrive as strings and are parsed to int; the
							// adapter shows totalnum minus paynum as the remaining count.
							pData.setPaynum(Integer.parseInt(array.getJSONObject(
									i).getString("paynum")));
							pData.setTotalnum(Integer.parseInt(array.getJSONObject(
									i).getString("totalnum")));
							pData.setParkname(parkname_str);
							pData.setParkid(parkid_str);
							pData.setType(get_card_type_name(Integer.parseInt(productname_str) - 1, Integer
									.parseInt(cardtype_str) - 1));
							// The adapter later compares this name to decide whether to pass a
							// daily time range to the order screen.
							if(productname_str.equals("2")){
								pData.setName("车位租赁");
							}else{
								pData.setName("错时停车");
							}

							productDatas.add(pData);
							
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs whether parsing worked or threw, so the list always matches
					// productDatas and the dialog is closed after every 200 reply.
					detailAdapter.notifyDataSetChanged();
					if (mydialog != null && mydialog.isShowing()) {
						mydialog.cancel();
					}
				}

			} else {
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
			}
		}

	};

}
