/*
 * Searches the logged-in user's parking history by park name and date range, loads results five at
 * a time, and suggests park names as the user types. onCreate builds the views and, while the
 * "downloadparknames" preference is still true, posts a request whose reply the getAllParkName
 * handler stores row by row through DataBase.insertParkYin before setting the flag to false.
 * Typing calls queryInfo to fill the suggestion list from the local table. The search button and
 * the footer load button both post to the history endpoint with the query handler. That handler
 * appends parsed MessageBean rows to mMessageList, which mAdapter also holds, and swaps the search
 * form for the list, while newSearch and total carry paging state between replies.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.etc.ListViewCompat;
import com.dralatec.etc.MessageBean;
import com.dralatec.etc.PrivateListingAdapter;
import com.dralatec.itravel.R;
import com.dralatec.tools.CheckNetState;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParkSearchAty extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.park_history_search);
		initView();
		// The list stays empty, so the park-name request is posted without parameters.
		List<Para> paras = new ArrayList<Para>();
		// Park names are downloaded into the local database only once
		if (getSharedPreferences("downloadparknames", Context.MODE_PRIVATE)
				.getBoolean("downloadparknames", true)) {
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			FunctionSource.PostData("http://app.parkservice.example:8000/android/getallparkname/",
					paras, getAllParkName);
		}
	}
	
	private View bottomView ;
	private Button loadMore;
	private TextView sorry;
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	private EditText etParkName;
	private TextView fromDate, toDate;
	private TextView btnSearch;
	private ListViewCompat listView;
	private CustomProgressDialog progressdialog;

	private List<String> matchedParkNames = new ArrayList<String>();
	private ListView autoListView;
	private MyAutoCompleteAdapter autoadapter;
	/**
	 * Wires every view and listener, sets the default range from two months before today to today,
	 * and attaches the footer and both adapters.
	 */
	private void initView(){
		bottomView = getLayoutInflater().inflate(R.layout.bottom, null);
		loadMore = (Button) bottomView.findViewById(R.id.load);
		loadMore.setTextColor(getResources().getColor(R.color.toplayoutbg));
		loadMore.setOnClickListener(this);
		
		sorry = (TextView) findViewById(R.id.sorry);

		back = (ImageButton) findViewById(R.id.back);
		search = (ImageButton) findViewById(R.id.searchbtn);
		title = (TextView) findViewById(R.id.toptitle);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.parkhistory));
		
		etParkName = (EditText) findViewById(R.id.et_park_name);
		fromDate = (TextView) findViewById(R.id.et_from);
		// time uses the GMT+8 zone, so "today" follows that zone rather than the device's zone.
		time.setToNow();
		currentYear = time.year;
		currentMonth = time.month;
		currentDay = time.monthDay;
		Log.v("date", currentYear + "--" + currentMonth + "--" + currentDay);
		Calendar from = Calendar.getInstance();
		from.set(currentYear, currentMonth, currentDay);
		// Calendar carries the change across years: a current month index of 1 (February) becomes
		// index 11 of the previous year.
		from.add(Calendar.MONTH, -2);
		// Months are zero-based in both Calendar and Time, hence the +1. Fields are not
		// zero-padded, and this text is later sent to the server as begindate or enddate.
		fromDate.setText(from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-"
				+ from.get(Calendar.DATE));
		toDate = (TextView) findViewById(R.id.et_to);
		toDate.setText(currentYear + "-" + (currentMonth + 1) + "-"
				+ currentDay);
		// beginDate and endDate shadow the displayed dates; btn_search compares them with before()
		// to reject a reversed range.
		beginDate = new Date(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
		endDate = new Date(currentYear, currentMonth, currentDay);
		fromDate.setOnClickListener(this);
		toDate.setOnClickListener(this);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		listView = (ListViewCompat) findViewById(R.id.lv_park_search);
		// The footer is added here, before setAdapter at the end of this method, an order older
		// ListView versions require.
		listView.addFooterView(bottomView);
		// The load button stays hidden until a reply reports a total above five.
		loadMore.setVisibility(View.GONE);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

		autoListView = (ListView) findViewById(R.id.list_auto);
		autoadapter = new MyAutoCompleteAdapter(
				getApplicationContext(), matchedParkNames);
		autoListView.setAdapter(autoadapter);
		
		// mAdapter and the query handler share this one list instance, so appending to it and
		// calling notifyDataSetChanged refreshes the rows.
		mAdapter = new PrivateListingAdapter(this);
		mMessageList = new ArrayList<MessageBean>();
		mAdapter.setmMessageItems(mMessageList);
		etParkName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each edit replaces the list with a new one; when the text is empty, the empty
				// list clears the suggestions, though the list view is still shown.
				matchedParkNames = new ArrayList<String>();
				if (!TextUtils.isEmpty(etParkName.getText().toString())) {

					// The whole text is converted by PinYin.getPinYin and then matched against the
					// pinyin column.
					matchedParkNames = queryInfo(PinYin.getPinYin(etParkName.getText()
							.toString()));
					Log.v("匹配的地名数组",
							"etParkName.getText():" + etParkName.getText()
									+ "testarray.size:" + matchedParkNames.size());
				}
				// The field now points at the new list, which the back button later clears.
				autoadapter.refreshData(matchedParkNames);
				autoListView.setVisibility(View.VISIBLE);
				autoListView.setFocusable(true);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("afterTextChange", "afterTextChange");
				// afterTextChanged runs after onTextChanged, so the suggestion list ends up not
				// focusable after every edit.
				autoListView.setFocusable(false);
			}
		});
		autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires onTextChanged again, which makes the list visible; hiding it on
				// the next line keeps it closed after a pick.
				etParkName.setText(autoadapter.getItem(position));
				autoListView.setVisibility(View.GONE);
			}


		});
		listView.setAdapter(mAdapter);
	
	}
	
	private Date beginDate, endDate;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If results are showing (search form gone), this returns to the form and clears results
		// and suggestions; otherwise it closes the activity.
		case R.id.back:
			if(sorry.getVisibility() == View.VISIBLE)
			sorry.setVisibility(View.GONE);
			if(searchLayout.getVisibility() == View.GONE){
				searchLayout.setVisibility(View.VISIBLE);
				mMessageList.clear();
				loadMore.setVisibility(View.GONE);
				autoListView.setVisibility(View.GONE);
				matchedParkNames.clear();
				autoadapter.notifyDataSetChanged();
				findViewById(R.id.toplayout).setVisibility(View.VISIBLE);
			}else
				finish();
			break;
		case R.id.et_from:
			// Each picker updates both the visible text that is sent to the server and the Date
			// used for validation, and sets newSearch so the next reply replaces the list.
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							fromDate.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
							beginDate.setYear(year);
							beginDate.setMonth(monthOfYear);
							beginDate.setDate(dayOfMonth);
							newSearch = true;

						}
					}, currentYear, currentMonth - 2, currentDay).show();
			break;

		case R.id.et_to:

			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							toDate.setText(year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth);
							endDate.setYear(year);
							endDate.setMonth(monthOfYear);
							endDate.setDate(dayOfMonth);
							newSearch = true;

						}
					}, currentYear, currentMonth, currentDay).show();
			break;
		case R.id.load:
			// Clearing newSearch makes later replies append to the list instead of replacing it.
			if (newSearch)
				newSearch = false;
			// The button's label acts as its state: clicks while it shows "loading" or "all
			// loaded" do nothing.
			if (loadMore.getText().toString()
					.equals("加载更多")) {
				loadMore.setText("正在加载");
				progressdialog.show();
				loadMore.setTextColor(getResources().getColor(
						R.color.testcolor));
				// Request the next page of at most 5 records
				requestSize = total - mMessageList.size() > 5 ? 5 : total
						- mMessageList.size();
				Log.v("requestSize", requestSize + "");
				Log.v("mMessageList.size()", mMessageList.size() + "");
				if (requestSize > 0) {
					String key[] = { "userid", "platenumber", "startindex",
							"partlength", "parkname", "begindate", "enddate" };
					String value[] = { Constant.user.userid,
							Constant.usercar.platenumber,
							mMessageList.size() + "", requestSize + "",
							etParkName.getText().toString().trim(),
							fromDate.getText().toString(),
							toDate.getText().toString() };
					List<Para> paras = FunctionSource.setParas(key, value);
					FunctionSource.PostData2("http://app.parkservice.example:8000/android/queryparkhistory/",
							paras, query);
				} else{
					loadMore.setText("全部加载完毕");
					loadMore.setTextColor(getResources().getColor(
							R.color.testcolor));
				}
			}
			break;
		case R.id.btn_search:
			// A user who is not logged in gets no response from the search button.
			if(!Constant.user.islogin)
				break;
			// A range that starts and ends on the same day passes, because endDate is then not
			// before beginDate. If the network is up, a failing check means the range is reversed,
			// which decides which toast is shown.
			if (!endDate.before(beginDate) && CheckNetState.isNetConnected(this)) {
				progressdialog = CustomProgressDialog.createDialog(this);
				progressdialog.show();
				// Resetting total makes the first reply read the count afresh; the handler reads
				// total only while it is 0.
				total = 0;
				String key[] = { "userid", "platenumber", "startindex",
						"partlength", "parkname", "begindate", "enddate" };
				// The first page always starts at index 0 and asks for five records.
				String value[] = { Constant.user.userid,
						Constant.usercar.platenumber, 0 + "", 5 + "",
						etParkName.getText().toString().trim(),
						fromDate.getText().toString(),
						toDate.getText().toString() };

				List<Para> paras = FunctionSource.setParas(key, value);
				Constant.VersionName = FunctionSource
						.getversionName(getApplicationContext());
				FunctionSource.PostData2("http://app.parkservice.example:8000/android/queryparkhistory/",
						paras, query);
			} else if (CheckNetState.isNetConnected(this))
				Toast.makeText(this, "截止日期应该晚于起始日期", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			break;
		case R.id.searchbtn:
			if(searchLayout.getVisibility() == View.GONE){
				searchLayout.setVisibility(View.VISIBLE);
				mMessageList.clear();
				loadMore.setVisibility(View.GONE);
			}
			if(sorry.getVisibility() == View.VISIBLE)
				sorry.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}

	}
	private PrivateListingAdapter mAdapter;
	private ArrayList<MessageBean> mMessageList;
	private int requestSize;
	/**
	 * Parses history replies: a JSON object with result "1", a parkhistory array and, on the first
	 * page, total. Any other result shows a server-error toast.
	 */
	private Handler query = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null)
					progressdialog.cancel();
				Toast.makeText(getApplicationContext(), "网络出现异常", Toast.LENGTH_SHORT).show();
			} else {
				Log.v("query", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					Log.v("query", "query:" + ret_json);
					Log.v("query", "query:" + result);

					if (progressdialog != null)
						progressdialog.cancel();
					if (result.equals("1")) {
						// newSearch true means this reply replaces rows from an earlier search.
						if (newSearch)
							mMessageList.clear();
						JSONArray parkhistory = response_data
								.getJSONArray("parkhistory");

						if (parkhistory.length() != 0) {

							// The count is taken only from the first reply after a reset, so later
							// pages keep it.
							if (total == 0) {
								total = response_data.getInt("total");

							}
							for (int i = 0; i < parkhistory.length(); i++) {
								JSONObject jitem = parkhistory
										.getJSONObject(i);
								MessageBean item = new MessageBean();
								item.messageId = jitem
										.getString("parkhistoryid");
								item.parkname = jitem
										.getString("parkname");
								item.intime = jitem
										.getString("intime");
								item.outtime = jitem
										.getString("outtime");
								item.staytime = jitem
										.getString("staytime");
								item.paymoney = jitem
										.getString("paymoney");
								item.paytype = jitem.getInt("paytype");

								mMessageList.add(item);

							}

							Log.v("mMessageList.size()", mMessageList.size()
									+ "");
							// More than five records means further pages may exist, so the footer
							// button is shown.
							if (total > 5)
								loadMore.setVisibility(View.VISIBLE);
							// Example: with total 7, the first reply brings 5 rows and the label
							// reads "load more"; the second brings 2, the size reaches 7, and it
							// reads "all loaded".
							if (mMessageList.size() == total) {
								loadMore.setText("全部加载完毕");
								loadMore.setTextColor(getResources().getColor(
										R.color.testcolor));
							} else {
								loadMore.setText("加载更多");
								loadMore.setTextColor(getResources().getColor(
										R.color.toplayoutbg));
							}
							mAdapter.setmMessageItems(mMessageList);
							mAdapter.notifyDataSetChanged();
						}else{
							sorry.setVisibility(View.VISIBLE);
							autoListView.setVisibility(View.GONE);
							
						}
						// Any result "1", with or without rows, hides the form; back and searchbtn
						// bring it back.
						searchLayout.setVisibility(View.GONE);
					} else
						Toast.makeText(getApplicationContext(), "请求停车记录服务器异常",
								Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressdialog != null)
						progressdialog.cancel();
					Toast.makeText(getApplicationContext(), "请求停车记录客户端异常", Toast.LENGTH_SHORT)
							.show();
					Log.v("openEtc", "e,printstack" + e.toString());
				}

			}
		}
	};
	/**
	 * True when the next successful reply should clear mMessageList first; the load button sets it
	 * to false.
	 */
	private boolean newSearch = true;
	/**
	 * Record count reported by the server; 0 means not known yet.
	 */
	private int total;
	private LinearLayout searchLayout;
	private SimpleAdapter adapter;
	/**
	 * The flag is set to false only when result is "1", so a failed or malformed reply leaves it
	 * true and onCreate asks again next time.
	 */
	private Handler getAllParkName = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.NETWORK_ERROR) {
				Log.v("DataBase getAllParkName", (String) msg.obj);
			} else {
				Log.v("DataBase getAllParkName", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					final JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					Log.v("response_data", "response_data:"
							+ response_data.toString());
					if (result.equals("1")) {
						Log.v("DataBase getAllParkName", "获取停车场名称成功");

						JSONArray parknames = response_data
								.getJSONArray("parknames");
						for (int i = 0; i < parknames.length(); i++) {
							JSONObject jitem = parknames
									.getJSONObject(i);
							 DataBase.insertParkYin(ParkSearchAty.this,jitem.getString("pname"));
						}

						// commit writes the preference synchronously before the value is read back
						// for the log.
						getSharedPreferences("downloadparknames",
								Context.MODE_PRIVATE).edit()
								.putBoolean("downloadparknames", false).commit();
						Log.v("downloadparknames",
								""
										+ getSharedPreferences(
												"downloadparknames",
												Context.MODE_PRIVATE)
												.getBoolean("downloadparknames",
														true));
						Log.v("downloadparknames", "finish");

					} else {
						Log.v("DataBase getAllParkName", "获取停车场名称失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("getYearResult", "e,printstack" + e.toString());
				}
			}
		}
	};


	private Time time = new Time("GMT+8");

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int currentYear, currentMonth, currentDay;

	/**
	 * onResume and onPause pass lifecycle events to the MobclickAgent analytics library.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Opens a readable database, selects drug_pinyin rows whose pinyin matches a letter-order
	 * pattern, and returns their parkname values in cursor order. If an exception is thrown, it
	 * returns the names collected so far. The finally block closes the cursor, the database and
	 * the helper.
	 */
	public List<String> queryInfo(String pinyin) {
		List<String> resultArray = new ArrayList<String>();
		DataBase database = new DataBase(getApplicationContext());
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Build a pattern that matches the letters in order, e.g. "%a%b%c%"
			String likeStr = "";
			// Each letter is preceded by "%" and the last also followed by one, so "a" gives "%a%"
			// and the pattern matches any pinyin containing the letters in that order.
			for (int i = 0; i < pinyin.length(); i++) {

				if (i < pinyin.length() - 1) {
					likeStr = likeStr + "%" + pinyin.charAt(i);
				} else
					likeStr = likeStr + "%" + pinyin.charAt(i) + "%";
			}
			// The pattern is bound as a query argument rather than built into the SQL text.
			cursor = db.rawQuery("select * from drug_pinyin where pinyin like ?",
					new String[] { likeStr });

			Log.v("查询数据库指针数", "likeStr" + likeStr+"cursorcount:"+cursor.getCount());
			while (cursor.moveToNext()) {
				resultArray.add(cursor.getString(cursor
						.getColumnIndex("parkname")));
				Log.v("park",
						"title:"
								+ cursor.getString(cursor
										.getColumnIndex("parkname")));
				
			}

		} catch (Exception e) {
			// The exception is discarded, so the caller gets a partial or empty list instead of an
			// error.
			e.toString();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			database.close();
		}
		return resultArray;
	}
}
