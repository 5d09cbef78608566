/*
 * Shows the account page: a header that switches between a logged-out view and a logged-in view
 * with name and balance, and a draggable nine-cell grid whose cell order is restored from shared
 * preferences. Grid clicks are matched by the cell's label text, so they work whatever the order.
 * Most clicks open a screen and finish this one. The label at index 7 instead posts a request, and
 * myhandler turns the reply into image and link lists for MoreActivity. A logged-out user can
 * reach only three cells, and a logged-in user with no pay password is prompted to set one.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.more.MoreActivity;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyActivity extends Activity implements View.OnClickListener {

	private DragGridView mGridView = null;
	/**
	 * Maps each grid position to an index into images and item_text, e.g. {3,0,...} puts the
	 * fourth icon and label in the first cell; being static, the order loaded in initview is
	 * shared by every instance.
	 */
	public static int[] currentorder = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Indexed in step with the string array myitemtext; both must keep nine entries in the same
	 * order, because getData and the click handler use one index for both.
	 */
	private int[] images = { R.drawable.mycar, R.drawable.mywallet,
			R.drawable.parkinfomation, R.drawable.mymonthproduct,
			R.drawable.myorder, R.drawable.mystore, R.drawable.mynotice,
			R.drawable.mymore, R.drawable.mysetup }; // 定义数组来存放图片
	private String[] item_text;
	/**
	 * Each getData call appends nine maps, and only initview calls it.
	 */
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	private DragAdapter mDragAdapter;
	private Resources res;

	private TextView username;
	private TextView remainmoney;
	private boolean loggedIn;
	private CustomProgressDialog progressdialog;

	/**
	 * Filled by myhandler from the advert reply and passed to MoreActivity; when a reply parses
	 * fully, both lists get one entry per advert.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private ArrayList<String> linkUrlArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);

		initview();

	}

	private void initview() {
		// 读取保存的格子顺序
		SharedPreferences sp = getSharedPreferences("gridcurrentorder",
				Context.MODE_PRIVATE);
		// The key is the position as a string; a missing key falls back to the identity order, so
		// with nothing saved the cells show 0 to 8 in order.
		for (int i = 0; i < 9; i++) {
			currentorder[i] = sp.getInt("" + i, i);
		}

		res = getResources();
		item_text = res.getStringArray(R.array.myitemtext);

		username = (TextView) findViewById(R.id.personname);
		remainmoney = (TextView) findViewById(R.id.remainmoney);
		if (Constant.user != null && Constant.user.isIslogin()) {
			findViewById(R.id.notloginlayout).setVisibility(View.GONE);
			findViewById(R.id.haveloginlayout).setVisibility(View.VISIBLE);
			username.setText(Constant.user.getUsername());
			remainmoney.setText("余额:" + Constant.user.getAccountremain() + "元");

			// Both null and empty count as no pay password.
			if (Constant.user.paypasswd == null
					|| Constant.user.paypasswd.equals("")) {
				final Dialog dialog = new Dialog(this, R.style.mydialog);
				View view = LayoutInflater.from(this).inflate(
						R.layout.notlogindialog, null);
				dialog.setContentView(view);
				dialog.show();
				TextView alarm = (TextView) view.findViewById(R.id.alarmtext);
				TextView cancle = (TextView) view.findViewById(R.id.cancle);

				ImageView title = (ImageView) view.findViewById(R.id.image);
				alarm.setText("亲，您尚未设置钱包密码");
				title.setVisibility(View.GONE);

				TextView ok = (TextView) view.findViewById(R.id.gologin);
				ok.setText("去设置");
				cancle.setText("以后再说");

				// One listener serves both dialog buttons and tells them apart by view id.
				View.OnClickListener ls = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancle:
							dialog.cancel();
							break;
						case R.id.gologin:
							dialog.cancel();
							Intent intent = new Intent(MyActivity.this,
									MyInformationVerifyActivity.class);
							intent.putExtra("index", 9);
							MyActivity.this.startActivity(intent);
							break;
						default:
							break;
						}
					}
				};

				cancle.setOnClickListener(ls);
				ok.setOnClickListener(ls);
			}
		} else {
			findViewById(R.id.notloginlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.haveloginlayout).setVisibility(View.GONE);
		}
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.personinfo).setOnClickListener(this);
		mGridView = (DragGridView) findViewById(R.id.draggridview);
		// getData reads item_text and currentorder, so it must run after both are loaded above.
		mDragAdapter = new DragAdapter(this, getData());

		mGridView.setAdapter(mDragAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = null;

				if (Constant.user != null && Constant.user.isIslogin()) {
					loggedIn = true;
				} else {
					loggedIn = false;
				}

				if (loggedIn) {
					// Matching by label text rather than position lets a dragged cell still open
					// its own screen.
					if (mDragAdapter.getItem(position).equals(item_text[0])) {// 我的车
						intent = new Intent(getApplicationContext(), Mycar.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[1])) {// 我的钱包
						intent = new Intent(getApplicationContext(),
								MyWallet.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[2])) {// 停车信息
						intent = new Intent(getApplicationContext(),
								ExListView.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[3])) {// 包月产品
						intent = new Intent(getApplicationContext(),
								MyMonthProduct.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[4])) {
						intent = new Intent(getApplicationContext(),
								MyOrder.class);

					} else if (mDragAdapter.getItem(position).equals(item_text[5])) {// 收藏品
						intent = new Intent(getApplicationContext(),
								MyStore.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[6])) {
						intent = new Intent(getApplicationContext(),
								PushNotice.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[7])) { // 更多
						// Index 7 opens no screen here: it stores the version name, posts the
						// request with myhandler as callback and shows a progress dialog, which
						// myhandler closes before starting MoreActivity.
						Constant.VersionName = FunctionSource
								.getversionName(getApplicationContext());
						FunctionSource
								.PostData(
										"http://api.example:8000/get_advise_json/", null,
										myhandler);
						progressdialog = CustomProgressDialog
								.createDialog(MyActivity.this);
						progressdialog.show();

					} else if (mDragAdapter.getItem(position).equals(item_text[8])) { // 设置
						intent = new Intent(getApplicationContext(),
								SetUp.class);
					}
				} else {
					// Logged out, only labels 6, 7 and 8 do anything; any other label shows a
					// log-in toast and leaves intent null. Unlike the logged-in branch, index 7
					// does not refresh the version name here.
					if (mDragAdapter.getItem(position).equals(item_text[7])) { // 更多
						FunctionSource
								.PostData(
										"http://api.example:8000/get_advise_json/", null,
										myhandler);
						progressdialog = CustomProgressDialog
								.createDialog(MyActivity.this);
						progressdialog.show();

					} else if (mDragAdapter.getItem(position).equals(item_text[8])) { // 设置
						intent = new Intent(getApplicationContext(),
								SetUp.class);
					} else if (mDragAdapter.getItem(position).equals(item_text[6])) {
						intent = new Intent(getApplicationContext(),
								PushNotice.class);
					} else
						Toast.makeText(getApplicationContext(), "请您先登录",
								Toast.LENGTH_SHORT).show();
				}
				// Any opened screen also finishes this activity; the index 7 path finishes later,
				// in myhandler.
				if (intent != null) {
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private List<HashMap<String, Object>> getData() {
		// Cell i takes the icon and label at currentorder[i], e.g. if currentorder[2] is 5, the
		// third cell shows images[5] with item_text[5].
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("item_image", images[currentorder[i]]);
			itemHashMap.put("item_text", item_text[currentorder[i]]);
			dataSourceList.add(itemHashMap);
		}
		return dataSourceList;
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(MyActivity.this, HomeTabActivity.class);
		i.putExtra("tag", getResources().getString(R.string.home));
		// CLEAR_TOP closes activities above an existing HomeTabActivity in the task instead of
		// stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only login and personinfo are registered with this listener in initview; any other id
		// leaves intent null and nothing happens.
		switch (v.getId()) {
		case R.id.login:
			intent = new Intent(getApplicationContext(), Login.class);
			break;
		case R.id.personinfo:
			intent = new Intent(getApplicationContext(),
					MyInformationActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Repeats the header logic of initview, so a login or logout made in another screen shows
		// on return; the pay password prompt is not repeated here.
		if (Constant.user != null && Constant.user.isIslogin()) {
			findViewById(R.id.notloginlayout).setVisibility(View.GONE);
			findViewById(R.id.haveloginlayout).setVisibility(View.VISIBLE);
			username.setText(Constant.user.getUsername());
			remainmoney.setText("余额:" + Constant.user.getAccountremain() + "元");
		} else {
			findViewById(R.id.notloginlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.haveloginlayout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes for every message, before the reply is checked.
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.cancel();
			}
			// Only NETWORK_ERROR and 200 are handled; any other what value just closes the dialog.
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200) {
				String result_body = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(result_body);
				try {
					// 获得JsonObject对象
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					// For any result other than "1" the lists are not cleared and keep whatever an
					// earlier reply left in them.
					if (result.equals("1")) {

						String ad_data = response_data.getString("ad_data");
						JSONArray ad_array = new JSONArray(ad_data);

						imageUrlList.clear();
						linkUrlArray.clear();
						for (int i = 0; i < ad_array.length(); i++) {
							imageUrlList
									.add("http://api.example:8000/"
											+ ad_array.getJSONObject(i)
													.getString("img"));
							// pCreate equal to "1" marks htmlURL as a server-relative path, so it
							// gets the same base prefix as the image; otherwise it is used as
							// given.
							if (ad_array.getJSONObject(i)
									.getString("pCreate")
									.equals("1")) {
								linkUrlArray
										.add("http://api.example:8000/"
												+ ad_array
														.getJSONObject(i)
														.getString("htmlURL"));
							} else {
								linkUrlArray.add(ad_array.getJSONObject(i)
										.getString("htmlURL"));
							}
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} finally {
					// Runs after a parse failure too; each empty list is padded with two
					// placeholder entries, so MoreActivity gets at least two items from this path.
					if (imageUrlList.size() == 0) {
						imageUrlList.add("http://www.baidu.com");
						imageUrlList.add("http://www.baidu.com");
					}
					if (linkUrlArray.size() == 0) {
						linkUrlArray.add("http://www.baidu.com");
						linkUrlArray.add("http://www.baidu.com");
					}
					Intent intent = new Intent(getApplicationContext(),
							MoreActivity.class);
					intent.putStringArrayListExtra("imageurl", imageUrlList);
					intent.putStringArrayListExtra("htmlurl", linkUrlArray);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	protected void onStop() {
		super.onStop();
		Log.v("skiptest", "mystop");
	}
}
