/*
 * Shows a signed-in user's parking history for their car as a three-level drill-down of year,
 * month and individual stays, each level fetched from the server on demand. Creation posts a
 * request for the years, expanding a year posts a request for its months, and tapping a month
 * posts a request for a first page of stays. Each reply arrives in its own Handler, which parses
 * the JSON, fills the shared lists and refreshes the matching adapter. The expandable year/month
 * list and the flat stay list share one screen: the stay list is shown only after a month is
 * tapped, and back returns to the year/month list. A long press on a month asks for confirmation
 * and then deletes that month on the server and locally.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.etc.ListViewCompat;
import com.dralatec.etc.MessageBean;
import com.dralatec.etc.PrivateListingAdapter;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExListView extends Activity implements OnClickListener {
	private ImageButton back,search;
	private Animation deleteAnimation;
	private LayoutAnimationController animController;
	private Button loadMore;
	private ExpandableListView exList;
	private TextView title,sorry;
	/**
	 * One map per year group, holding the year under the key YEAR plus the group's position;
	 * childData holds one month list per group at the same index.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Each inner list starts empty and is filled only when its group is first expanded, so an
	 * empty list means "not fetched yet".
	 */
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private static final String MONTH = "c_text1";
	private static final String MONTH_PAY = "c_text2";
	private static final String YEAR = "g_text";

	/**
	 * Stays for the month now shown; the list is appended to page by page and only cleared when
	 * leaving the stay list or stopping.
	 */
	private ArrayList<MessageBean> mMessageList;
	private PrivateListingAdapter mAdapter;
	private ListViewCompat mListView;
	private LinearLayout llSuperItem;
	private ExAdapter adapter;
	private CustomProgressDialog progressdialog;
	/**
	 * total is the stay count the server reports for the open month; currentgroup and currentchild
	 * locate the month last tapped, expanded or long-pressed, which the load-more and delete paths
	 * read back later.
	 */
	private int total,requestSize,currentgroup,currentchild;
	/**
	 * The month list of the group most recently expanded; the getMonth handler appends into it, so
	 * a reply is filed under whichever group was expanded last.
	 */
	private List<Map<String, String>> currentchildren;
	/**
	 * Set to the last child row bound by getChildView; the delete handler animates this view.
	 */
	private View currentView;
	/**
	 * Coming back to this screen always shows the year/month list and hides the stay list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		exList.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exlistview);
		sorry = (TextView)findViewById(R.id.sorry);
		deleteAnimation =  AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		// The zoom-in animation runs on the rows in list order each time a list's layout animation
		// is started.
		animController = new LayoutAnimationController(AnimationUtils.loadAnimation(
				this, R.anim.zoom_in));
		animController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		
		back = (ImageButton) findViewById(R.id.back);
		search = (ImageButton) findViewById(R.id.searchbtn);
		title = (TextView) findViewById(R.id.toptitle);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.parkhistory));

		llSuperItem = (LinearLayout)findViewById(R.id.ll_park_info);
		mListView = (ListViewCompat) findViewById(R.id.mListView);
		mListView.setLayoutAnimation(animController);
		// The stay list stays hidden until the first page of a month arrives in getDay.
		mListView.setVisibility(View.GONE);
		mAdapter = new PrivateListingAdapter(this);
		mMessageList = new ArrayList<MessageBean>();
		
		
		
		adapter = new ExAdapter(ExListView.this);
		exList = (ExpandableListView) findViewById(R.id.list);
		exList.setAdapter(adapter);
		exList.setLayoutAnimation(animController);

		View bottomView = getLayoutInflater().inflate(R.layout.bottom, null);
		loadMore = (Button) bottomView.findViewById(R.id.load);
		loadMore.setOnClickListener(this);
		// The load-more footer is added before setAdapter, which older ListView versions require
		// for footers.
		mListView.addFooterView(bottomView);
		mAdapter.setmMessageItems(mMessageList);
		mListView.setAdapter(mAdapter);
		// 创建展开监听器
		exList.setOnGroupExpandListener(new OnGroupExpandListener() {
				
			@Override
			public void onGroupExpand(int groupPosition) {
				Log.v("OnGroupExpand", "OnGroupExpand");
					// Recorded before any request so that getMonth knows which group the reply
					// belongs to.
					currentgroup = groupPosition;
					currentchildren = childData.get(groupPosition);
					// Only fetches months the first time; a group collapsed and expanded again
					// reuses the rows it already has.
					if(currentchildren.size() == 0){
						progressdialog = CustomProgressDialog.createDialog(ExListView.this);
						progressdialog.show();
					//getMonth
					String keys[] = {"userid", "platenumber","year"};
					// The year is read back with the same position-based key getyear stored it
					// under, for example "g_text0" for the first group.
					String values[] = {Constant.user.userid, Constant.usercar.platenumber,groupData.get(groupPosition).get(YEAR+groupPosition)};
					List<Para> paras = FunctionSource.setParas(keys, values);
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
									"http://api.travelapp.example:8000/android/getparkhistorymonthly/", paras,
									getMonth);
						
				}
				}
		});
		progressdialog = CustomProgressDialog.createDialog(ExListView.this);
		progressdialog.show();
		// Without a signed-in user no request is made and the login screen is opened instead; the
		// progress dialog shown just above is closed first.
		if(Constant.user != null && Constant.user.isIslogin()){
			String keys[] = {"userid", "platenumber"};
			String values[] = {Constant.user.userid, Constant.usercar.platenumber};
			List<Para> paras = FunctionSource.setParas(keys, values);
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			FunctionSource.PostData2(
					"http://api.travelapp.example:8000/android/getparkyear/", paras,
					getyear);
		}else{
			progressdialog.cancel();
			Intent i = new Intent(ExListView.this,Login.class);
			startActivity(i);
		}
	}
	/**
	 * Handles the year list reply. On a network error it only closes the dialog; on result "1" it
	 * builds one empty group per year.
	 */
	Handler getyear = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Constant.NETWORK_ERROR){
				if(progressdialog != null){
					progressdialog.cancel();
				}
			}else{
			Log.v("getYear", msg.obj.toString());
			String ret_json = msg.obj.toString();
			JSONTokener jsonParser = new JSONTokener(ret_json);
			try {
				JSONObject response_data = (JSONObject) jsonParser.nextValue();
				String result = response_data.getString("result");
				Log.v("getYearResult", "result:"+ret_json);
				Log.v("response_data", "response_data:" + response_data.toString());
				if(progressdialog != null){
					progressdialog.cancel();
				}
				if (result.equals("1")) {
					JSONArray years = response_data.getJSONArray("years");
					// An empty year array shows the "sorry" notice, and the loop below adds
					// nothing.
					if(years.length() == 0){
						sorry.setVisibility(View.VISIBLE);
					}
					for(int i = 0; i < years.length(); i++){
						JSONObject year = years.getJSONObject(i);
						Map<String, String> curGroupMap = new HashMap<String, String>();
						groupData.add(curGroupMap);
						// The key suffix is the loop index, so with groupData empty beforehand the
						// first year is stored as "g_text0" and the third as "g_text2", matching
						// each group's position as getGroup expects.
						curGroupMap
								.put(YEAR + i, year.getString("year"));
						List<Map<String, String>> children = new ArrayList<Map<String, String>>();
						// An empty month list is added for every year, which keeps childData the
						// same length as groupData and marks the year as not yet fetched.
						childData.add(children);
						
					}
					adapter.notifyDataSetChanged();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Log.v("getYearResult", "e,printstack"+e.toString());
			}
			}
		}
	};
	/**
	 * Handles the month reply for the group last expanded, adding one row per month with the
	 * amount paid, then refreshes and animates the expandable list.
	 */
	Handler getMonth = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Constant.NETWORK_ERROR){
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络连接失败，请在网络连接状态下请求数据", Toast.LENGTH_SHORT).show();
			}else{
			Log.v("getMonth", msg.obj.toString());
			String ret_json = msg.obj.toString();
			JSONTokener jsonParser = new JSONTokener(ret_json);
			try {
				JSONObject response_data = (JSONObject) jsonParser.nextValue();
				String result = response_data.getString("result");
				Log.v("getMonthResult", "result:"+ret_json);
				Log.v("response_data", "response_data:" + response_data.toString());
				if(progressdialog != null){
					progressdialog.cancel();
				}
				if (result.equals("1")) {
					JSONArray months = response_data.getJSONArray("mon_pay");
					for(int j = 0; j < months.length(); j++){
						JSONObject month = months.getJSONObject(j);
						Map<String, String> curChildMap = new HashMap<String, String>();
						curChildMap.put(MONTH, month.getString("month"));
						// The amount is stored with the 元 suffix already appended, so the child
						// view prints it unchanged.
						curChildMap.put(MONTH_PAY, month.getString("monthlypay")+"元");
						currentchildren.add(curChildMap);
					}
					adapter.notifyDataSetChanged();
					exList.startLayoutAnimation();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Log.v("getYearResult", "e,printstack"+e.toString());
			}
			}
		}
	};
	/**
	 * Handles a page of stays for one month. Which branch runs depends on which list is visible:
	 * the first page arrives while the year/month list is still shown, and later pages arrive
	 * while the stay list is shown.
	 */
	Handler getDay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Constant.NETWORK_ERROR){
				if(progressdialog != null){
					progressdialog.cancel();
				}
			}else{
			Log.v("getDay", msg.obj.toString());
			String ret_json = msg.obj.toString();
			JSONTokener jsonParser = new JSONTokener(ret_json);
			try {
				JSONObject response_data = (JSONObject) jsonParser.nextValue();
				String result = response_data.getString("result");
				Log.v("getDayResult", "result:"+ret_json);
				Log.v("response_data", "response_data:" + response_data.toString());
				if(progressdialog != null){
					progressdialog.cancel();
				}
				if (result.equals("1")) {
					// First page: switch to the stay list and read the total, which later pages
					// need in order to size their requests.
					if(exList.getVisibility() == View.VISIBLE){
						exList.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						total = response_data.getInt("total");
						Log.v("total", ""+total);
						JSONArray parkhistory = response_data.getJSONArray("parkhistory");
						for(int i = 0; i < parkhistory.length(); i++){
							JSONObject jitem = parkhistory.getJSONObject(i);
							MessageBean item = new MessageBean();
							item.messageId = jitem.getString("parkhistoryid");
							item.parkname = jitem.getString("parkname");
							item.intime = jitem.getString("intime");
							item.outtime = jitem.getString("outtime");
							item.staytime = jitem.getString("staytime");
							item.paymoney = jitem.getString("paymoney");
							item.paytype = jitem.getInt("paytype");
							mMessageList.add(item);
						}
						// Example: total 3 with 3 stays received hides the footer; total 12 with 5
						// received shows it with the "load more" (加载更多) label.
						if(total <= mMessageList.size()){
							loadMore.setVisibility(View.GONE);
						}else{
							loadMore.setVisibility(View.VISIBLE);
							loadMore.setText("加载更多");
						}
						mAdapter.notifyDataSetChanged();
						mListView.startLayoutAnimation();
					}else{
						// Load-more page: stays are appended to those already shown, with no
						// layout animation.
						JSONArray parkhistory = response_data.getJSONArray("parkhistory");
						Log.v("requestSize", ""+requestSize);
						for(int i = 0; i < parkhistory.length(); i++){
							JSONObject jitem = parkhistory.getJSONObject(i);
							MessageBean item = new MessageBean();
							item.messageId = jitem.getString("parkhistoryid");
							item.parkname = jitem.getString("parkname");
							item.intime = jitem.getString("intime");
							item.outtime = jitem.getString("outtime");
							item.staytime = jitem.getString("staytime");
							item.paymoney = jitem.getString("paymoney");
							item.paytype = jitem.getInt("paytype");
							mMessageList.add(item);
						}
						// Restores the "load more" label that onClick switched to "loading";
						// onClick only sends a request while this exact label is shown.
						loadMore.setText("加载更多");
						// Once every stay has been received the label changes to "all loaded"
						// (全部加载完毕), so later taps on the footer do nothing.
						if(total == mMessageList.size()){
							loadMore.setText("全部加载完毕");
						}
						loadMore.setTextColor(getResources().getColor(R.color.toplayoutbg));
						mAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(getApplicationContext(), "获取每日数据失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Log.v("getYearResult", "e,printstack"+e.toString());
			}
			}
		}
	};
	/**
	 * 年份及月份列表适配器
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		/**
		 * Keeps the ExListView passed in at construction; the inner class also reaches the
		 * activity's fields directly.
		 */
		ExListView exlistview;

		public ExAdapter(ExListView elv) {
			exlistview = elv;
		}

		/**
		 * Rows are reused through convertView; the arrow image follows the expanded state, and the
		 * year text gets the 年 suffix.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ExListView.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 加载布局组件
				view = inflater.inflate(R.layout.member_listview, null);

			}
			// 加载标题对应的文字
			TextView title = (TextView) view.findViewById(R.id.content_001);
			title.setText(getGroup(groupPosition).toString() + "年");
			ImageView image = (ImageView) view.findViewById(R.id.tubiao);
			if (isExpanded) {
				image.setImageResource(R.drawable.arrow_up);
			} else {
				image.setImageResource(R.drawable.arrow_down);
			}
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Rebuilds the key from the position, so it only finds the year when groupData holds
			// each group at the index it was stored with.
			return groupData.get(groupPosition).get(YEAR+groupPosition).toString();
		}

		@Override
		public int getGroupCount() {
			 return groupData.size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ExListView.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 加载子节点布局组件
				view = inflater.inflate(R.layout.member_childitem, null);
			}
			// Remembers the row being bound; the delete animation uses whichever row this was last
			// set to.
			currentView = view;
			TextView title = (TextView) view.findViewById(R.id.child_text);
			title.setText(childData.get(groupPosition).get(childPosition).get(MONTH)
					.toString() + "月");
			TextView title2 = (TextView) view.findViewById(R.id.child_text2);
			title2.setText(childData.get(groupPosition).get(childPosition).get(MONTH_PAY)
					.toString());
			// Copied into finals so that the click and long-click listeners built for this row
			// keep this row's group and month.
			final int gPos = groupPosition;
			final int cPos = childPosition;
			//给每一个月份添加点击事件
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// A tap stores the month's group and position, then asks for the first 5 stays
					// starting at index 0; later pages are requested through the footer in
					// onClick.
					progressdialog = CustomProgressDialog.createDialog(ExListView.this);
					progressdialog.show();
					currentgroup = gPos;
					currentchild = cPos;
					String keys[] = {"userid", "platenumber","year","month","startindex","partlength"};
					String values[] = {Constant.user.userid, Constant.usercar.platenumber,groupData.get(gPos).get(YEAR+gPos),
							childData.get(gPos).get(cPos).get(MONTH), "0", "5"};
					List<Para> paras = FunctionSource.setParas(keys, values);
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
									"http://api.travelapp.example:8000/android/getparkhistorybymonth/", paras,
									getDay);
				}
			});
			// A long press stores which month to delete and opens a confirm dialog; it returns
			// true so the tap listener does not also fire.
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					//长按删除业务
					currentgroup = gPos;
					currentchild = cPos;
					final Dialog dialog = new Dialog(ExListView.this,R.style.mydialog);
					
					View view = LayoutInflater.from(ExListView.this).inflate(
							R.layout.deletedialog, null);
					dialog.setContentView(view);
					dialog.show();
					TextView cancle = (TextView) view.findViewById(R.id.cancle);
					TextView ok = (TextView) view.findViewById(R.id.gologin);
					OnClickListener ls = new OnClickListener(){
						@Override
						public void onClick(View v) {
							switch(v.getId()){
							case R.id.cancle:
								dialog.cancel();
								break;
							// The confirm button posts the month's year and month to the delete
							// service; removal from childData waits for the deleteMonth reply.
							case R.id.gologin:
								String keys[] = {"userid", "platenumber","year","month"};
								String values[] = {Constant.user.userid, Constant.usercar.platenumber,groupData.get(gPos).get(YEAR+gPos),
										childData.get(gPos).get(cPos).get(MONTH)};
								Log.e("values", groupData.get(gPos).get(YEAR+gPos)+"   "+childData.get(gPos).get(cPos).get(MONTH));
								List<Para> paras = FunctionSource.setParas(keys, values);
								Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
								FunctionSource.PostData2(
												"http://api.travelapp.example:8000/android/deleteparkhistorybymonth/", paras,
												deleteMonth);
								dialog.cancel();
								break;
							}
						}};
					cancle.setOnClickListener(ls);
					ok.setOnClickListener(ls);
					return true;
				}
			});
			return view;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, yet hasStableIds reports true, so after a month is removed the
			// later months take on new ids.
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition).get(MONTH)
					.toString();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	/**
	 * Handles the delete reply. On result "1" it removes the month at currentgroup and
	 * currentchild, plays the zoom-out animation on currentView and refreshes the list; a failure
	 * or bad JSON shows a "try again" toast.
	 */
	Handler deleteMonth = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//删除的时候先要检查是否联网
			if(msg.what == Constant.NETWORK_ERROR){
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络连接失败，联网后才能删除服务器数据", Toast.LENGTH_SHORT).show();
			}
			else{
			Log.v("deleteMonth", msg.obj.toString());
			String ret_json = msg.obj.toString();
			JSONTokener jsonParser = new JSONTokener(ret_json);
			try {
				JSONObject response_data = (JSONObject) jsonParser.nextValue();
				String result = response_data.getString("result");
				Log.v("deleteMonthResult", "result:"+ret_json);
				Log.v("response_data", "response_data:" + response_data.toString());
				if(progressdialog != null){
					progressdialog.cancel();
				}
				if (result.equals("1")) {
					// Uses the indexes stored by the long press; any tap or expand between the
					// long press and this reply has overwritten them.
					childData.get(currentgroup).remove(currentchild);
					currentView.startAnimation(deleteAnimation);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getApplicationContext(), "删除该月数据失败，再删一下试试吧", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(progressdialog != null){
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "删除该月数据失败，再删一下试试吧", Toast.LENGTH_SHORT).show();
				Log.v("deleteMonthResult", "e,printstack"+e.toString());
			}
			}
		}
	};
	/**
	 * Empties the stay list whenever the screen stops, so it never keeps pages of a month from
	 * before.
	 */
	@Override
	protected void onStop() {
		mMessageList.clear();
		mAdapter.notifyDataSetChanged();
		super.onStop();
	}

	/**
	 * Handles the header back and search buttons and the load-more footer.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// Back from the stay list returns to the year/month list and drops the loaded stays;
			// from the year/month list it opens the home tab on the "my" page and finishes this
			// screen.
			if(mListView.getVisibility() == View.VISIBLE){
				exList.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mMessageList.clear();
				mAdapter.notifyDataSetChanged();
				break;
			}else{
				Intent intent = new Intent(ExListView.this,HomeTabActivity.class);
				intent.putExtra("tag", getResources().getString(R.string.my));
				startActivity(intent);
				finish();
			}
			break;
		case R.id.load:
			// Only the "load more" label starts a request, so a tap while the label reads
			// "loading" or "all loaded" is ignored and duplicate requests are not sent.
			if(loadMore.getText().toString().equals("加载更多")){
				loadMore.setText("正在加载...");
				loadMore.setTextColor(getResources().getColor(R.color.normalfontcolor));
				// Asks for at most 10 stays. Example: total 23 with 15 shown asks for 8; total 40
				// with 5 shown asks for 10.
				requestSize = total - mMessageList.size() > 10 ? 10 : total - mMessageList.size();
				Log.e("requestSize", ""+requestSize);
				Log.e("mMessageList.size()", ""+mMessageList.size());
				if(requestSize > 0){
					String keys[] = {"userid", "platenumber","year","month","startindex","partlength"};
					// The start index is the number of stays already shown, so each page continues
					// where the last one ended; the month comes from currentgroup and
					// currentchild, set by the last tap.
					String values[] = {Constant.user.userid, Constant.usercar.platenumber,groupData.get(currentgroup).get(YEAR+currentgroup),
							childData.get(currentgroup).get(currentchild).get(MONTH).toString(), ""+mMessageList.size(), ""+requestSize};
					List<Para> paras = FunctionSource.setParas(keys, values);
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2(
									"http://api.travelapp.example:8000/android/getparkhistorybymonth/", paras,
									getDay);
				}else{
					// No stays remain to fetch, so the label changes to "all loaded" and no
					// request is sent.
					loadMore.setText("全部加载完毕");
					loadMore.setTextColor(getResources().getColor(R.color.testcolor));
				}
			}
			break;
		case R.id.searchbtn:
			Intent intent = new Intent();
			intent.setClass(ExListView.this, ParkSearchAty.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The system back key follows the same path as the header back button.
	 */
	@Override
	public void onBackPressed() {
		if(mListView.getVisibility() == View.VISIBLE){
			exList.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}else{
			Intent intent = new Intent(ExListView.this,HomeTabActivity.class);
			intent.putExtra("tag", getResources().getString(R.string.my));
			startActivity(intent);
			finish();
		}
	}


}
