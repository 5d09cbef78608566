/*
 * Shows a user's orders for the date range and state passed in the starting intent, fetched from a
 * server page by page. onResume clears the list and posts the first query, and tapping the footer
 * row posts a further query that starts at the current list size. Both requests reply through
 * myhandler, which parses the JSON, appends Order objects to the shared orders list behind the
 * adapter, and sets the footer text by comparing the loaded count with the server's total. A
 * message with code 127 removes the order at arg1 and rebuilds the adapter.
 */
package com.dralatec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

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

public class MyOrderSearchOrder extends Activity {
	private String begindate;
	private String enddate;
	/**
	 * Defaults to 2, but onCreate overwrites it with the intent's "state" extra. It is sent with
	 * every query and turned into text for the empty-list message.
	 */
	int state = 2;
	/**
	 * Server-reported count of matching orders, set by each 200 reply. It is compared with
	 * orders.size() to decide whether the footer offers more.
	 */
	int totalnumber;
	private int currenttotal;
	/**
	 * While fewer than this many orders are loaded, the footer is removed.
	 */
	private final int TOTAL = 5;//少于此条数时不显示底部控件
	private CustomProgressDialog mydialog;
	private ListView orderlist;
	private OrderAdapter orderadapter;
	private List<Order> orders;
	private TextView footer;
	private LinearLayout footerParent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myordersearchorder);
		// Precondition: the starting intent must carry extras, since getExtras() is dereferenced
		// for begindate, enddate and state.
		begindate = this.getIntent().getExtras().getString("begindate");
		enddate = this.getIntent().getExtras().getString("enddate");
		state = this.getIntent().getExtras().getInt("state");
		init();
	}
	@SuppressLint("InflateParams")
	private void init(){//activity控件初始化
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		((TextView)this.findViewById(R.id.toptitle)).setText("订单查询结果");
		orders = new ArrayList<Order>();
		orderlist = (ListView)findViewById(R.id.MYORDERSEARCHORDER);
		// The adapter holds this same list, so changes to orders followed by notifyDataSetChanged
		// update the rows.
		orderadapter = new OrderAdapter(this, 4, orders);//用orders填充adapter
		orderadapter.setHandler(myhandler);
		footerParent = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.footer,null));//listview的底部控件
		footer = (TextView)footerParent.findViewById(R.id.footercontent);//listview底部显示控件
		// The footer is added before setAdapter, so the list wraps the adapter with footer
		// support.
		orderlist.addFooterView(footerParent);
		orderlist.setAdapter(orderadapter);//listview相应显示
		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				orderadapter.setMyposition(position);//保存点击处记录到adapter中
				// The footer sits one past the last order; with 10 orders it is position 10. A tap
				// there loads more only while fewer than totalnumber are loaded.
				if(position == orders.size()){//当点击到底部时则加载新数据
					if(orders.size() < totalnumber){
						get_order_from_network_more();
					}
				}
			}
		});
	}	
	/**
	 * Sends no startindex or partlength, so the server chooses the first range. The dialog and the
	 * "加载中..." footer stay until myhandler gets a reply.
	 */
	private void get_order_from_network(){//当前状态下的订单
		List<Para> paras = new ArrayList<Para>();
		Para user = new Para("userid",Constant.user.getUserid());
		Para state_Para = new Para("state",Integer.toString(state));
		Para starttime = new Para("begindate",begindate);
		Para endtime = new Para("enddate",enddate);
		paras.add(user);
		paras.add(state_Para);
		paras.add(starttime);
		paras.add(endtime);
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://app.example:8000/android/queryorder/", paras, myhandler);
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			//弹出对话框
			mydialog = CustomProgressDialog.createDialog(this);
			mydialog.show();
			addfooter("加载中...", R.color.register);
		}else{
			addfooter("网络异常，请检查网络", R.color.register);
		}
	}
	private void get_order_from_network_more(){//下一部分订单
		List<Para> paras = new ArrayList<Para>();
		Para user = new Para("userid",Constant.user.getUserid());
		Para state_Para = new Para("state",Integer.toString(state));
		Para starttime = new Para("begindate",begindate);
		Para endtime = new Para("enddate",enddate);
		paras.add(user);
		paras.add(state_Para);
		paras.add(starttime);
		paras.add(endtime);
		//此组参数为分页显示
		paras.add(new Para("startindex",Integer.toString(orders.size())));
		paras.add(new Para("partlength","10"));
		
		if (FunctionSource.isNetworkAvailable(this)) {
			FunctionSource.PostData2("http://app.example:8000/android/queryorder/",paras,myhandler);
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			mydialog = CustomProgressDialog.createDialog(this);
			mydialog.show();
			addfooter("加载中...", R.color.register);
		}
		else {
			addfooter("网络异常，请检查网络", R.color.register);
		}		
	}
	@Override
	protected void onResume() {
		// Clearing before the refetch keeps a return to this screen from appending the first page
		// again onto orders already shown.
		orders.clear();
		orderadapter.notifyDataSetChanged();
		get_order_from_network();
		super.onResume();
	}
	/**
	 * Created on the main thread, so replies from PostData2 are handled there and can touch views.
	 */
	Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			String str;
			if (msg.what == 200) {
				str = (String) msg.obj;
				JSONTokener jsonParser;
				try {
					jsonParser = new JSONTokener(str);
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					// total is read before result is checked. A missing key throws into the catch,
					// leaving this page's orders unadded.
					totalnumber = response_data.getInt("total");
					String orders_str = response_data.getString("orders");
					String currenttime = response_data.getString("currenttime");
					orderadapter.setCurrent_time(currenttime);
					if (result.equals("1")) {
						JSONArray array = new JSONArray(orders_str);
						for (int i = 0; i < array.length(); i++) {
							Order order = new Order();
							order.setParkname(array.getJSONObject(i).getString("parkname"));
							order.setProducttype(array.getJSONObject(i).getString("producttype"));
							order.setOrderid(array.getJSONObject(i).getString("orderid"));
							if (!array.getJSONObject(i).getString("paytime").equals(null) && !array.getJSONObject(i).getString("paytime").equals("")) {
								order.setPaytime(array.getJSONObject(i).getString("paytime"));
							} else {
								order.setPaytime("未知");
							}
							order.setValidtimelow(array.getJSONObject(i).getString("begindate"));
							order.setValidtimehigh(array.getJSONObject(i).getString("enddate"));
							order.setValidtimeperday(array.getJSONObject(i).getString("begintime") + "至" + array.getJSONObject(i).getString("endtime"));
							order.setCarnum(array.getJSONObject(i).getString("platenumber"));
							order.setMoney(array.getJSONObject(i).getString("price"));
							order.setOrdertime(array.getJSONObject(i).getString("ordertime"));
							order.setOrderuuid(array.getJSONObject(i).getString("ordernum"));
							// 显示根据产品类型和产品组合，显示对应产品
							String pt;
							// The productname codes "1", "2" and "3" pick a display name, and the
							// producttype branch below reads that name. For example, productname
							// "2" with producttype "3" gives 车位租赁 and 半年卡. For 车位预订, the name is
							// set back to "3".
							if (array.getJSONObject(i).getString("productname").equals("2")) {
								order.setProductname("车位租赁");
							} else if (array.getJSONObject(i).getString("productname").equals("1")) {
								order.setProductname("错时停车");
							} else if (array.getJSONObject(i).getString("productname").equals("3")) {
								order.setProductname("车位预订");
							}
							pt = array.getJSONObject(i).getString("producttype");
							String ptype = "";
							if (order.getProductname().equals("车位租赁")) {
								if (pt.equals("1")) {
									ptype = "月卡";
								} else if (pt.equals("2")) {
									ptype = "季卡";
								} else if (pt.equals("3")) {
									ptype = "半年卡";
								} else if (pt.equals("4")) {
									ptype = "年卡";
								}
							} else if (order.getProductname().equals("错时停车")) {
								if (pt.equals("1")) {
									ptype = "夜间卡";
								} else if (pt.equals("2")) {
									ptype = "日间卡";
								}
							} else if (order.getProductname().equals("车位预订")) {
								order.setProductname("3");
								ptype = "车位预订";
							}
							order.setProducttype(ptype);
							// A non-numeric state throws, ending the loop; orders already added
							// from this page stay in the list.
							order.setState(Integer.parseInt(array.getJSONObject(i).getString("state")));
							orders.add(order);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing fails. Conditions are checked in order: under 5
					// orders removes the footer, below total shows 加载更多, equal to total shows
					// 已全部加载完. For example, 12 of 30 gives 加载更多.
					if(orders.size() < TOTAL){
						removefooter();
					}else if(orders.size() < totalnumber){
						addfooter("加载更多", R.color.register);
					}else if(orders.size() == totalnumber){
						addfooter("已全部加载完", R.color.register);
					}
					// 此处添加listview为空时的提示字样
					if (orders.isEmpty()) {
						addfooter("您没有从"+(MyOrderSearchOrder.this.getIntent().getExtras().getString("begindate"))
								+"到"+(MyOrderSearchOrder.this.getIntent().getExtras().getString("enddate"))+"之间的"
								+code_to_string(state)+"订单", R.color.register);
					}
				}
				
			}
			if (msg.what == Constant.NETWORK_ERROR) {
				addfooter("网络异常，请检查网络", R.color.register);
			}
			// Reached for every message code, so the list is refreshed after errors too.
			orderadapter.notifyDataSetChanged();
			if (mydialog != null) {
				if (mydialog.isShowing()) {
					mydialog.cancel();
					mydialog = null;
				}
			}
			if(msg.what == 127){
				// arg1 is used as an index into orders. A fresh adapter over the same list is
				// installed and given the handler again.
				orders.remove(msg.arg1);
				orderadapter = new OrderAdapter(MyOrderSearchOrder.this, 4, orders);
				orderlist.setAdapter(orderadapter);
				orderadapter.setHandler(myhandler);
				Toast.makeText(MyOrderSearchOrder.this, "删除成功", Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	public void back(View v) {
		this.finish();
	}
	/**
	 * Codes other than 1, 2 and 3 give an empty string.
	 */
	private String code_to_string(int code){
		String temp = "";
		switch(code){
		case 1:
			temp = "已支付";
			break;
		case 2:
			temp = "未支付";
			break;
		case 3:
			temp = "已过期";
		}
		return temp;
	}
	/**
	 * footerParent is re-added only when the list has no footer, so addfooter and removefooter can
	 * alternate without duplicating it.
	 */
	private void addfooter(String content,int fontcolor){
		footer.setText("" + content);
		footer.setTextColor(getResources().getColor(fontcolor));
		footerParent.setVisibility(View.VISIBLE);
		if(orderlist.getFooterViewsCount() == 0){
			orderlist.addFooterView(footerParent);
		}
	}
	private void removefooter(){
		if(orderlist.getFooterViewsCount() != 0){
			orderlist.removeFooterView(footerParent);
		}
	}
}
