/*
 * Shows the signed-in user's orders of type "3" in a paged list loaded from the order endpoint.
 * onResume clears the list and sends a first request unless one is still pending, and tapping the
 * footer row asks for the next page starting at the current order count. Each reply goes to the
 * handler, which parses orders into the shared list, sets the footer text by comparing the held
 * count with the server's total, and dismisses the progress dialog. The loading flag is set when a
 * request is sent and cleared on each reply, so a resume during a pending request keeps the list.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MyOrderParkBook extends Activity {
	private ListView orderlist;
	private LinearLayout footerParent;
	private TextView footer;
	private List<Order> orders;
	private Resources res;
	private OrderAdapter orderadapter;
	private CustomProgressDialog mydialog;
	private int currenttotal;
	/**
	 * Lists shorter than this get no footer at all; see the footer choice at the end of
	 * handleMessage.
	 */
	private final int TOTAL=4;
	/**
	 * Total order count reported by the last reply; compared with orders.size() to decide whether
	 * a footer tap may fetch more.
	 */
	private int totalnum=0;
	/**
	 * True from sending a request until the handler receives its reply.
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

	private void init() {
		orderlist = (ListView) findViewById(R.id.orderlist);
		orders = new ArrayList<Order>();

		// The adapter reads this same orders list, so each change to it must be followed by
		// notifyDataSetChanged to reach the screen.
		orderadapter = new OrderAdapter(this, 3, orders);
		orderadapter.setContent("正在加载");
		orderadapter.setBackgroundcolor(getResources().getColor(
				R.color.normal_bg));
		orderadapter.setTextcolor(getResources().getColor(
				R.color.normalfontcolor));
		/**
		 * 添加一个 listview的下拉尾部加载控件footer
		 */
		footerParent = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footer, null);
		footer = (TextView) footerParent.findViewById(R.id.footercontent);
		// The footer is attached before setAdapter, which older Android versions require for
		// footer views.
		orderlist.addFooterView(footerParent);
		orderlist.setAdapter(orderadapter);
		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				orderadapter.setMyposition(position);

				// The footer sits right after the last order, so its position equals
				// orders.size(); e.g. with 10 of 25 orders a tap at position 10 loads more, while
				// at 25 of 25 it does nothing.
				if (position == orders.size()
						&& orders.size() != totalnum) {
					// 显示下载中
					mydialog.show();
					get_res_from_network_more();
				}
			}
		});

	}

	/**
	 * Goes back to the home tab activity with the "tag" extra set to the string resource, then
	 * closes this screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();
	}

	@Override
	protected void onResume() {
		// Skipping the reset while a reply is pending keeps that reply from being appended to a
		// cleared list and then duplicated by a second request.
		if (!loading) {
			orders.clear();
			orderadapter.notifyDataSetChanged();
			get_res_from_network();
		}
		// Analytics resume here is paired with the pause call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// 发送命令，获取数据，首次运行
	private void get_res_from_network() {
		// The first request sends only userid and type, with no startindex or partlength, so the
		// server picks the first page size.
		List<Para> paras = new ArrayList<Para>();
		Para userPara = new Para("userid", Constant.user.getUserid());
		Para typePara = new Para("type", "3");

		paras.add(userPara);
		paras.add(typePara);
		// 进行网络请求
		if (FunctionSource.isNetworkAvailable(this)) {
			// The reply is delivered to handler, whose handleMessage treats what == 200 as
			// success.
			FunctionSource.PostData2("http://app.itravel.example:8000/android/getuserorder/", paras, handler);
			loading = true;
			// 获取版本号
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			// 显示加载对话框
			mydialog = CustomProgressDialog.createDialog(this);
			mydialog.show();
			// 改变底部
			addfooter("加载中...", R.color.normalfontcolor);
		} else {
			// With no network nothing is sent and loading is left unchanged; only the footer shows
			// the error.
			addfooter("网络异常，请检查网络设置", R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}

	}

	// 获取更多数据
	private void get_res_from_network_more() {
		List<Para> paras = new ArrayList<Para>();
		Para userPara = new Para("userid", Constant.user.getUserid());
		Para typePara = new Para("type", "3");

		// startindex is the number of orders already held, so new ones are appended; e.g. 10 held
		// sends startindex "10" with partlength "10".
		Para startPara = new Para("startindex", Integer.toString(orders.size()));
		Para lengthPara = new Para("partlength", "10");
		paras.add(startPara);
		paras.add(lengthPara);
		paras.add(userPara);
		paras.add(typePara);
		// 进行网络请求
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://app.itravel.example:8000/android/getuserorder/", paras, handler);
			loading = true;
			// 获取版本号
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			// 改变底部
			addfooter("加载中...", R.color.normalfontcolor);
		} else {
			addfooter("网络异常，请检查网络设置", R.color.register);
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.cancel();
			}
		}

	}

	/**
	 * 向footer中添加文字
	 */
	private void addfooter(String content, int fontcolor) {
		// The footer may have been detached by removefooter, so it is attached again when no
		// footer is present.
		footer.setText("" + content);
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		if (orderlist.getFooterViewsCount() == 0)
			orderlist.addFooterView(footerParent);
	}

	/**
	 * 移除footer，移除失败时只记录异常
	 */
	private void removefooter() {
		// Checking the footer count first avoids removing a footer that is not attached.
		if (orderlist.getFooterViewsCount() != 0) {
			try {
				// 取消footer，相当于取消footer中控件
				orderlist.removeFooterView(footerParent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {
		private String str;

		@Override
		public void handleMessage(Message msg) {
			// Cleared before parsing so that a failed or malformed reply still allows the next
			// resume to reload.
			loading = false;
			if (msg.what == 200) {
				str = (String) msg.obj;
				try {

					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();

						// A missing key makes getString or getInt throw, which skips the remaining
						// parsing; the finally block still updates the footer and dialog.
						String result = response_data.getString("result");
						String message = response_data.getString("orders");
						// The total is stored before the result check, so even a reply whose
						// result is not "1" updates it.
						totalnum = response_data.getInt("total");
						if (result.equals("1")) {

							JSONArray array = new JSONArray(message);

							for (int i = 0; i < array.length(); i++) {
								Order order = new Order();
								String	currnet_time = array.getJSONObject(i)
										.getString("currenttime");
								// The adapter keeps a single current time, so the value from the
								// last order in the reply is the one kept.
								orderadapter.setCurrent_time(currnet_time);
								order.setMoney(array.getJSONObject(i).getString(
										"price"));
								order.setOrdertime(array.getJSONObject(i)
										.getString("ordertime"));
								order.setParkname(array.getJSONObject(i)
										.getString("parkname"));
								
								order.setProducttype(array.getJSONObject(i)
										.getString("producttype"));
								order.setOrderid(array.getJSONObject(i)
										.getString("orderid"));
								order.setPaytime(array.getJSONObject(i)
										.getString("paytime"));
								order.setValidtimelow(array.getJSONObject(i)
										.getString("begindate"));
								order.setValidtimehigh(array.getJSONObject(i)
										.getString("enddate"));
								String begintime=array.getJSONObject(i)
								.getString("begintime");
								String endtime=array.getJSONObject(i)
								.getString("endtime");
								// A non-numeric state throws, which ends the loop; orders added
								// before that stay in the list.
								order.setState(Integer.parseInt(array.getJSONObject(i)
										.getString("state")));
								// The per-day window is joined when either time is present; when
								// both are empty it is set to an empty string.
								if(!begintime.equals("")||!endtime.equals("")){
									order.setValidtimeperday(begintime + "到"
											+ endtime);								
								}else{
									order.setValidtimeperday("");
								}
								order.setCarnum(array.getJSONObject(i)
										.getString("platenumber"));
								orders.add(order);
							}

						}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// Footer choice: e.g. 3 orders removes it, 10 of 25 offers more, 25 of 25
					// shows all loaded.
					if (orders.size() < TOTAL) {
						removefooter();
					} else if (orders.size() < totalnum) {
						addfooter("加载更多", R.color.register);
					} else if (orders.size() == totalnum) {
						addfooter("已全部加载完", R.color.register);
					}
					// Runs after the chain above, so with 0 orders the footer, just removed, is
					// attached again with the no-data text.
					if (orders.size() == 0) {
						addfooter("暂时没有数据", R.color.register);
					}
					if (mydialog != null) {
						if (mydialog.isShowing()) {
							mydialog.cancel();
						}
					}
					orderadapter.notifyDataSetChanged();
				}
			} else {
				// Any status other than 200 shows the network-error footer and leaves the list as
				// it was.
				addfooter("网络异常，请检查网络设置", R.color.register);
				if (mydialog != null) {
					if (mydialog.isShowing()) {
						mydialog.cancel();
					}
				}
				orderadapter.notifyDataSetChanged();
			}

		}

	};
}
