/*
 * Shows the signed-in user's orders in a list, fetched page by page over the network. onResume
 * clears the list and posts a first request. The handler parses each JSON reply into Order
 * objects, appends them to the shared orders list, and then sets the footer row to show how many
 * of the server's total have arrived. Tapping the footer posts a follow-up request that starts at
 * the current list size. The loading flag is set when a request is posted and cleared on any
 * reply, which keeps onResume from starting a second load while one is pending.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 最近订单
 * 
 */
public class OrderBaseActivity extends Activity {

	private List<Order> orders;
	private ListView orderlist;
	private OrderAdapter orderadapter;

	private TextView footer;
	private LinearLayout footerParent;

	private CustomProgressDialog mydialog;
	private Resources res;

	/**
	 * Below this many held orders, the footer is removed instead of showing a load-more or
	 * all-loaded message.
	 */
	private final int TOTAL = 4;
	/**
	 * Server-reported total number of orders, updated by each successful reply and compared with
	 * orders.size() to decide whether more remain.
	 */
	private int totalnum = 0;
	private int currenttotal;
	/**
	 * True from posting a request until the handler receives any message.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baseorder);
		res = getResources();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		orderlist = (ListView) this.findViewById(R.id.orderlist);
		orders = new ArrayList<Order>();
		orderadapter = new OrderAdapter(this, 2, orders);

		footerParent = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footer, null);
		footer = (TextView) footerParent.findViewById(R.id.footercontent);
		// The footer is added before setAdapter, so the list has a footer row from the start, at
		// the position equal to orders.size().
		orderlist.addFooterView(footerParent);
		orderlist.setAdapter(orderadapter);

		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits after all orders, so position == orders.size() means the footer
				// was tapped. With 10 of 25 orders loaded, tapping position 10 fetches more; with
				// 25 of 25 loaded, nothing is fetched.
				orderadapter.setMyposition(position);
				// 点击footer时加载更多
				if (position == orders.size() && orders.size() != totalnum) {
					mydialog.show();
					get_res_from_network_more();
				}

			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation returns to the home tabs with the tag extra set to the my-section
		// string, then this activity finishes.
		Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();
	}

	/**
	 * 从网络获取订单信息
	 */
	@Override
	protected void onResume() {
		// This is skipped while a request is pending, so returning mid-load neither clears the
		// list nor posts a duplicate request. Otherwise the list restarts from empty with a new
		// dialog.
		if (!loading) {
			mydialog = CustomProgressDialog.createDialog(this);
			orders.clear();
			orderadapter.notifyDataSetChanged();
			get_res_from_network();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 暂停时候的处理
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 从网络获取订单信息，
	 */
	private void get_res_from_network() {
		mydialog.show();
		List<Para> paras = new ArrayList<Para>();
		// The first request sends only userid and type, with no paging parameters.
		Para userPara = new Para("userid", Constant.user.getUserid());
		Para typePara = new Para("type", "2");
		paras.add(userPara);
		paras.add(typePara);
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://api.parking.example:8000/android/getuserorder/", paras, handler);
			// Set only when a request is actually posted; with no network the dialog is cancelled
			// and loading is left as it was.
			loading = true;
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			addfooter("\u52a0\u8f7d\u4e2d...", R.color.normalfontcolor);

		} else {
			addfooter("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}
	}

	private void get_res_from_network_more() {

		List<Para> paras = new ArrayList<Para>();
		Para userPara = new Para("userid", Constant.user.getUserid());
		Para typePara = new Para("type", "2");
		// Paging starts at the number of orders already held, so each reply is appended after
		// them. With 10 loaded, the request asks for 10 orders starting at index 10.
		paras.add(new Para("startindex", Integer.toString(orders.size())));
		paras.add(new Para("partlength", "10"));

		paras.add(userPara);
		paras.add(typePara);
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://api.parking.example:8000/android/getuserorder/", paras, handler);
			loading = true;
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			addfooter("\u52a0\u8f7d\u4e2d...", R.color.normalfontcolor);
		} else {
			addfooter("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}
	}

	/**
	 * 网络状态返回处理
	 */
	Handler handler = new Handler() {
		private String str;

		@Override
		public void handleMessage(Message msg) {
			// Cleared for every message, whether success, network error or any other code.
			loading = false;
			if (msg.what == 200) {
				str = (String) msg.obj;
				try {

					JSONTokener jsonParser = new JSONTokener(str);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象

					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("orders");

					if (result.equals("1")) {
						JSONArray array = new JSONArray(message);
						totalnum = response_data.getInt("total");
						for (int i = 0; i < array.length(); i++) {
							Order order = new Order();

							String ptype = "";
							String pt = array.getJSONObject(i).getString(
									"producttype");
							// Product type codes 1 to 4 map to display labels; any other code
							// leaves the label empty.
							if (pt.equals("1")) {
								ptype = "\u6708\u5361";
							} else if (pt.equals("2")) {
								ptype = "\u5b63\u5361";
							} else if (pt.equals("3")) {
								ptype = "\u534a\u5e74\u5361";
							} else if (pt.equals("4")) {
								ptype = "\u5e74\u5361";
							}

							String currnet_time = array.getJSONObject(i)
									.getString("currenttime");
							// The adapter keeps a single current time, and each order overwrites
							// it, so the last order's value remains.
							orderadapter.setCurrent_time(currnet_time);

							order.setParkname(array.getJSONObject(i)
									.getString("parkname"));
							order.setProducttype(ptype);
							order.setProductname("\u8f66\u4f4d\u79df\u8d41");
							order.setOrderid(array.getJSONObject(i).getString(
									"orderid"));

							// An empty paytime is replaced by a placeholder label.
							if (array.getJSONObject(i).getString("paytime") != null
									&& !array.getJSONObject(i).getString(
											"paytime").equals("")) {
								order.setPaytime(array.getJSONObject(i)
										.getString("paytime"));
							} else {
								order.setPaytime("\u672a\u77e5");
							}

							order.setOrderuuid(array.getJSONObject(i)
									.getString("ordernum"));
							order.setOrdertime(array.getJSONObject(i)
									.getString("ordertime"));
							order.setValidtimelow(array.getJSONObject(i)
									.getString("begindate"));
							order.setValidtimehigh(array.getJSONObject(i)
									.getString("enddate"));

							if (array.getJSONObject(i).getString("begintime") != null
									&& array.getJSONObject(i).getString(
											"endtime") != null) {
								order.setValidtimeperday(array
										.getJSONObject(i).getString("begintime")
										+ "\u81f3"
										+ array.getJSONObject(i).getString(
												"endtime"));
							} else {
								order.setValidtimeperday("");
							}
							order.setCarnum(array.getJSONObject(i).getString(
									"platenumber"));
							// state is parsed as an integer. A non-numeric value throws and jumps
							// to the catch, and orders already added from this reply stay in the
							// list.
							order.setState(Integer.parseInt(array
									.getJSONObject(i).getString("state")));
							order.setMoney(array.getJSONObject(i).getString(
									"price"));
							orders.add(order);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The footer is chosen by count. With a total of 25, holding 10 shows the
					// load-more text, holding 25 shows the all-loaded text, and holding fewer than
					// 4 removes the footer.
					if (orders.size() < TOTAL) {
						removefooter();
					} else if (orders.size() < totalnum) {
						addfooter("\u52a0\u8f7d\u66f4\u591a", R.color.register);
					} else if (orders.size() == totalnum) {
						addfooter("\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c", R.color.register);
					}

					// This is checked after the footer choice, so an empty list re-adds the footer
					// with the no-data text even though the size < TOTAL branch just removed it.
					if (orders.size() == 0) {
						addfooter("\u6682\u65f6\u6ca1\u6709\u6570\u636e", R.color.register);
					}

					if (mydialog != null && mydialog.isShowing()) {
						mydialog.cancel();
					}

					orderadapter.notifyDataSetChanged();
				}
			}

			// On a network error, the list keeps whatever it already held.
			if (msg.what == Constant.NETWORK_ERROR) {
				addfooter("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", R.color.register);
				if (mydialog != null && mydialog.isShowing()) {
					mydialog.cancel();
				}
				orderadapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 向list中添加footer
	 */
	private void addfooter(String s, int colorid) {
		footer.setText(s + "");
		footer.setTextColor(getResources().getColor(colorid));
		footerParent.setVisibility(View.VISIBLE);

		// The footer is re-attached only when none is attached, so repeated calls never stack
		// footers.
		if (orderlist.getFooterViewsCount() == 0) {
			orderlist.addFooterView(footerParent);
		}

	}

	/**
	 * 移除footer
	 */
	private void removefooter() {
		Log.v("TAG",
				"the footer view count is" + orderlist.getFooterViewsCount());
		// Removal runs only when a footer is attached, and any exception it throws is only
		// printed.
		if (orderlist.getFooterViewsCount() != 0) {
			try {
				orderlist.removeFooterView(footerParent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
