/*
 * Runs a tabbed message center for push notices in an Android activity. onCreate starts a
 * background POST for the list of push types. transformAndAddPushType parses the reply and posts
 * it to mHandler, which on the main thread builds one radio tab, one ViewPager list page, one
 * load-more footer and one adapter per type, then clicks the first tab. Selecting a tab, by tap or
 * by swipe, goes through onCheckedChanged, which resets delete mode, slides the indicator and
 * fetches the next block of messages from the per-user or the public history endpoint;
 * transformPushHistory then appends the results to that tab's list. The lists items, adapters,
 * mViews, bottomViews and radioButtons run in parallel and are indexed by tab, and each radio
 * button's id equals its index, so page also indexes all of them; the delete bar and a broadcast
 * receiver work against the push_notice SQLite table.
 */
package com.dralatec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.CheckNetState;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushNotice extends Activity implements OnCheckedChangeListener {
	/**
	 * Host of the push server, read from the itravel.push.host system property with a built-in
	 * fallback; every endpoint built from it uses port 8000.
	 */
	private static final String PUSH_HOST = System.getProperty("itravel.push.host", "203.0.113.10");
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private ImageView mImageView;
	/**
	 * Sized to the number of push types and zero-filled when the tabs are built.
	 */
	private int[] total;
	/**
	 * 底部横线的移动的位移参照
	 */
	private float mCurrentCheckedRadioLeft;
	/**
	 * One message list per tab, in tab order; index i holds the messages shown on page i and is
	 * appended to by transformPushHistory.
	 */
	private ArrayList<ArrayList<MessageBean>> items = new ArrayList<ArrayList<MessageBean>>();
	/**
	 * Adapter per tab, at the same index as items; the delete buttons reach into its isSelected
	 * and mMessageItems by row position.
	 */
	private ArrayList<PrivateListingAdapter> adapters = new ArrayList<PrivateListingAdapter>();

	private MyPagerAdapter viewPageAdapter;
	/**
	 * One list view per tab, served as the ViewPager pages by MyPagerAdapter.
	 */
	private ArrayList<ListViewCompat> mViews;

	private TextView sorry;
	/**
	 * 用于动态控制底部的移动横线的总长度
	 */
	private int width;
	/**
	 * 删除模式下显示的操作栏
	 */
	private LinearLayout line;
	private TextView delete;
	private List<Integer> radioButtonId = new ArrayList<Integer>();
	/**
	 * Tab buttons in index order; onPageSelected clicks the one matching the page swiped to.
	 */
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Footer of each tab's list; its load button is relabelled and disabled once the server
	 * reports nothing more.
	 */
	private List<View> bottomViews = new ArrayList<View>();

	/**
	 * Chooses the per-user endpoint (true) or the public history endpoint (false) for every fetch.
	 */
	private boolean isLogin;
	/**
	 * Index of the selected tab; set only in onCheckedChanged, from the checked radio id.
	 */
	private int page;
	private boolean del;

	private TextView toptitle;
	private ImageButton back;
	private RelativeLayout toplayout;
	private CustomProgressDialog progressdialog;

	private Button bt_selectall;
	private Button bt_cancel;
	private Button bt_delete;
	private Intent intent;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private Notification notification;
	private NotificationCompat.Builder mBuilder;
	private HorizontalScrollView mHorizontalScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		sorry = (TextView) findViewById(R.id.sorry);
		delete = (TextView) findViewById(R.id.delete);

		back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PushNotice.this.getApplicationContext(),
						HomeTabActivity.class);
				startActivity(intent.putExtra("tag",
						PushNotice.this.getResources().getString(R.string.my)));
				finish();
			}
		});

		mImageView = (ImageView) findViewById(R.id.img1);
		mImageView.setVisibility(View.GONE);
		// Half the screen width. Each tab and the indicator line are this wide, so tab n starts at
		// n * width; for example, a 720-pixel screen gives 360, and tab 2 then starts at 720.
		width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		line = (LinearLayout) findViewById(R.id.line);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		mViews = new ArrayList<ListViewCompat>();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		viewPageAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(viewPageAdapter);
		progressdialog = CustomProgressDialog.createDialog(this);

		// Fetch the push types only when online; offline, the notice text is shown and the delete
		// toggle hidden instead.
		if (CheckNetState.isNetConnected(this) && items.size() == 0)
			getPushType2();
		else {
			sorry.setText("网络未连接，请检查您的网络设置");
			sorry.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}
		// Assigned only here, so the endpoint choice stays fixed for the life of the activity.
		if (Constant.user != null && Constant.user.islogin == true) {
			isLogin = true;
		} else {
			isLogin = false;
		}

		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("消息中心");
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		bt_cancel = (Button) findViewById(R.id.bt_cancleselectall);
		bt_delete = (Button) findViewById(R.id.bt_delete);

		// Deletes every message on the current tab from push_notice by row id, then empties the
		// tab's list and refreshes its adapter.
		bt_selectall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SQLiteDatabase db = new DataBase(PushNotice.this).getWritableDatabase();
				for (int i = 0; i < items.get(page).size(); i++) {
					db.delete("push_notice", "id=?", new String[] { ""
							+ adapters.get(page).mMessageItems.get(i).id });
				}

				items.get(page).clear();
				adapters.get(page).notifyDataSetChanged();
			}
		});

		// Inverts the selection on the current tab: each row with a mark has it removed, and each
		// row without one is marked true.
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSelected is used as a map keyed by row index, where a present key means the
				// row is selected.
				for (int i = 0; i < items.get(page).size(); i++) {
					if (adapters.get(page).isSelected.get(i) != null) {
						adapters.get(page).isSelected.remove(Integer.valueOf(i));
					} else {
						adapters.get(page).isSelected.put(i, true);
					}
				}
				adapters.get(page).notifyDataSetChanged();
			}
		});
		// Deletes the marked rows of the current tab from push_notice and from the adapter's list.
		bt_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SQLiteDatabase db = new DataBase(PushNotice.this).getWritableDatabase();
				// Walks from the last row down, so removing row i leaves the indexes of the rows
				// still to be checked unchanged; for example, with rows 1 and 3 marked, 3 goes
				// first and 1 is still at index 1.
				for (int i = items.get(page).size() - 1; i >= 0; i--) {
					if (adapters.get(page).isSelected.get(i) != null) {
						db.delete("push_notice", "id=?", new String[] { ""
								+ adapters.get(page).mMessageItems.get(i).id });
						adapters.get(page).mMessageItems.remove(i);
					}
				}
				db.close();
				mViewPager.invalidate();
				adapters.get(page).notifyDataSetChanged();

			}
		});

		// Match the indicator line to one tab width.
		LayoutParams imgLayoutparam = mImageView.getLayoutParams();
		imgLayoutparam.width = width;
		mImageView.setLayoutParams(imgLayoutparam);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		del = false;
		// Toggles delete mode for the current tab only: it flips the adapter's del flag, shows or
		// hides the action bar, and swaps the label between delete and cancel.
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!adapters.get(page).del) {
					adapters.get(page).del = true;
					line.setVisibility(View.VISIBLE);
					delete.setText("取消");
				} else {
					adapters.get(page).del = false;
					line.setVisibility(View.GONE);
					delete.setText("删除");
				}
				adapters.get(page).notifyDataSetChanged();
			}
		});
		// Tab taps and page swipes feed each other: a swipe clicks the radio button, and its check
		// change moves the pager.
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		intent = new Intent(this, PushNotice.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// page is still 0 here, so the indicator starts at the left edge.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		if (radioButtons.size() > 0) {
			radioButtons.get(0).performClick();
		}
		if (mViews.size() > 0) {
			mViewPager.setCurrentItem(0);
		}

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there; worker threads use it to hand results to the UI. Every message first
	 * dismisses the progress dialog. Message 1 builds the tabs, 2 refreshes one tab and 3 only
	 * dismisses the dialog.
	 */
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// The push-type array arrives as a JSON string under the key array, set by
				// transformAndAddPushType.
				JSONTokener tokener = new JSONTokener(msg.getData().getString("array"));
				JSONArray array = null;
				try {
					array = (JSONArray) tokener.nextValue();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				total = new int[array.length()];
				for (int i = 0; i < array.length(); i++) {
					total[i] = 0;
					String pushType = null;
					final ArrayList<MessageBean> pageItems = new ArrayList<MessageBean>();
					items.add(pageItems);
					try {
						pushType = array.getJSONObject(i).getString("push_type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RadioButton rb = new RadioButton(PushNotice.this);
					rb.setLayoutParams(new LayoutParams(width, 80));
					// The id equals the tab index. onCheckedChanged stores the checked id as page,
					// so the lists above must stay in the same order as these ids.
					rb.setId(i);

					rb.setButtonDrawable(android.R.color.transparent);
					rb.setPadding(5, 5, 5, 5);
					rb.setText(pushType);
					rb.setTextColor(0xff637e9c);
					rb.setGravity(Gravity.CENTER);

					radioButtonId.add(i);
					radioButtons.add(rb);
					System.out.println(pushType);
					mRadioGroup.addView(rb);

					mViews.add((ListViewCompat) getLayoutInflater().inflate(R.layout.nlayout_0,
							null));
					final View bottomView = getLayoutInflater().inflate(R.layout.bottom, null);
					Button loadMore = (Button) bottomView.findViewById(R.id.load);
					bottomViews.add(bottomView);
					// Loads ten more rows starting after the rows already held, using the value of
					// page at click time.
					loadMore.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLogin) {
								Log.e("pushtype", "" + page);
								getUserPush(items.get(page).size(), 10);
							} else {
								getPushHistory(items.get(page).size(), 10);
							}
						}
					});
					// The footer is added before setAdapter because older ListView versions accept
					// footers only before an adapter is set.
					mViews.get(i).addFooterView(bottomView);
					viewPageAdapter.notifyDataSetChanged();

					// New adapter given this tab's message list, then stored at the same index as
					// the list view it feeds.
					PrivateListingAdapter adapter = new PrivateListingAdapter(PushNotice.this);
					adapter.setmMessageItems(items.get(i));

					adapters.add(adapter);
					mViews.get(i).setAdapter(adapters.get(i));

				}
				if (sorry.getVisibility() == View.VISIBLE)
					sorry.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
				// Clicking the first tab runs onCheckedChanged with id 0, which loads its first
				// five messages.
				mRadioGroup.getChildAt(0).performClick();
				break;
			// arg1 is the tab whose list grew; the pager is then kept on the selected tab.
			case 2:
				adapters.get(msg.arg1).notifyDataSetChanged();
				mViewPager.setCurrentItem(page);
				break;
			case 3:
				break;
			}
		}

	};
	private Handler pushTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressdialog != null)
				progressdialog.dismiss();

			if (msg.what == Constant.NETWORK_ERROR) {
				sorry.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				System.err.println("network error");
			} else {
				JSONTokener tokener = new JSONTokener(msg.obj.toString());
				JSONObject jsonObj = null;
				try {
					Log.e("msg.obj.toString()", msg.obj.toString());
					jsonObj = (JSONObject) tokener.nextValue();
					Log.e("jsonObj", jsonObj.toString());
					int result = jsonObj.getInt("result");
					switch (result) {
					case 1:
						JSONArray pushtype = jsonObj.getJSONArray("push_type");
						for (int i = 0; i < pushtype.length(); i++) {
							String itemType = pushtype.getString(i);
							RadioButton radioButton = new RadioButton(PushNotice.this);
							radioButton.setText(itemType);
							radioButton.setWidth(100);
							mRadioGroup.addView(radioButton);

							mViews.add((ListViewCompat) getLayoutInflater().inflate(
									R.layout.nlayout_0, null));
							mRadioGroup.addView(radioButton, i + 6);
						}
						break;
					case 0:
					default:
						sorry.setVisibility(View.VISIBLE);
						sorry.setText("查询返回结果有误，请重试");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Requests the list of push types on a new thread, with a 5-second connect timeout and no
	 * request body. A 200 reply goes to transformAndAddPushType. Any other status or an exception
	 * shows an error through runOnUiThread, since views may only be touched on the main thread.
	 */
	private void getPushType2() {
		progressdialog.show();
		new Thread() {

			public void run() {
				HttpPost post = new HttpPost("http://" + PUSH_HOST + ":8000/get_push_type/");
				HttpParams httpClientParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpClientParams, 5000);
				HttpClient client = new DefaultHttpClient(httpClientParams);
				HttpResponse response;
				try {
					response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String content = EntityUtils.toString(response.getEntity());
						System.err.println("getPushType2()");
						System.err.println(content);
						// Still on the worker thread; the parsed result reaches the UI through
						// mHandler.
						transformAndAddPushType(content);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressdialog.dismiss();
								sorry.setText("连接服务器失败，返回了错误的状态码，请稍后重试");
								sorry.setVisibility(View.VISIBLE);
								delete.setVisibility(View.GONE);
							}
						});
						System.err.print("response code:"
								+ response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressdialog.dismiss();
							sorry.setText("连接服务器失败，请稍后重试");
							sorry.setVisibility(View.VISIBLE);
							delete.setVisibility(View.GONE);
						}
					});
				}

			};

		}.start();
	}

	/**
	 * Parses the push-type reply on the worker thread. Only result 1 with a push_type array is
	 * posted to mHandler as message 1, and it returns early. Result 0, any other result or a JSON
	 * error falls through to the error text shown on the main thread.
	 */
	private void transformAndAddPushType(String content) {
		JSONTokener tokener = new JSONTokener(content);
		JSONObject obj = null;
		try {
			obj = (JSONObject) tokener.nextValue();
			int result = obj.getInt("result");
			JSONArray array;
			switch (result) {
			case 1:
				array = obj.getJSONArray("push_type");
				Message msg = new Message();
				msg.what = 1;
				Bundle data = new Bundle();
				// The array is passed as a string in a Bundle and parsed again in mHandler.
				data.putString("array", array.toString());
				msg.setData(data);
				mHandler.sendMessage(msg);
				return;
			case 0:
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressdialog.dismiss();
				sorry.setText("查询返回结果有误，请重试");
				sorry.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
		});
	}

	private void getPushType1() {
		progressdialog.show();

		List<Para> paras = new ArrayList<Para>();
		String[] keys = {};
		String[] values = {};
		paras = FunctionSource.setParas(keys, values);
		Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
		FunctionSource.PostData2("http://app.example:8000/get_push_type/", paras, pushTypeHandler);

	}

	private String PUSHSET = "pushset";

	/**
	 * Reloads the first two tabs from the push_notice table, newest first by the time column. Rows
	 * with state 0 go to tab 0 and keep their state; rows with state 1 go to tab 1 with state 0;
	 * rows with other states are skipped. Tab 0 or 1 is looked up only when a row with that state
	 * appears, so those lists must exist by then.
	 */
	private void loadDataFromDataBase() {
		SQLiteDatabase db = new DataBase(this).getReadableDatabase();
		Cursor c = db.query("push_notice", null, null, null, null, null, "time desc");
		Log.e("cursor", c.getCount() + "");
		while (c.moveToNext()) {
			switch (c.getInt(c.getColumnIndex("state"))) {
			case 0:
				items.get(0).add(
						new MessageBean(c.getInt(c.getColumnIndex("id")), c.getString(c
								.getColumnIndex("title")), c.getString(c.getColumnIndex("content")),
								c.getString(c.getColumnIndex("time")), c.getInt(c
										.getColumnIndex("state"))));

				Log.e(
						"loadDataFromDataBase",
						"state:"
								+ c.getInt(c.getColumnIndex("state"))
								+ "messagebean:"
								+ new MessageBean(c.getInt(c.getColumnIndex("id")), c
										.getString(c.getColumnIndex("title")), c.getString(c
										.getColumnIndex("content")), c.getString(c
										.getColumnIndex("time")), c.getInt(c
										.getColumnIndex("state"))).toString());
				break;
			case 1:
				items.get(1).add(
						new MessageBean(c.getInt(c.getColumnIndex("id")), c.getString(c
								.getColumnIndex("title")), c.getString(c.getColumnIndex("content")),
								c.getString(c.getColumnIndex("time")), 0));
				Log.e(
						"loadDataFromDataBase",
						"state:"
								+ c.getInt(c.getColumnIndex("state"))
								+ "messagebean:"
								+ new MessageBean(c.getInt(c.getColumnIndex("id")), c
										.getString(c.getColumnIndex("title")), c.getString(c
										.getColumnIndex("content")), c.getString(c
										.getColumnIndex("time")), c.getInt(c
										.getColumnIndex("state"))).toString());
				break;
			}
		}
		c.close();
		db.close();
		// Each adapter is refreshed only if it exists, which allows for fewer than two tabs.
		if (adapters.size() > 0) {
			adapters.get(0).notifyDataSetChanged();
		}
		if (adapters.size() > 1) {
			adapters.get(1).notifyDataSetChanged();
		}

	}

	private void checkPushSet() {
		if (getSharedPreferences(PUSHSET, Context.MODE_PRIVATE).getInt(PUSHSET, 0) == 0) {
			setPush();
		} else {
			showNotification("您已经开启了推送消息", "成功", "爱出行消息", System.currentTimeMillis());
			startPushService();
		}
	}

	private void startPushService() {
	}

	@SuppressLint("NewApi")
	private void showNotification(CharSequence title, CharSequence text, CharSequence tickerText,
			long when) {
		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent)
				.setTicker(tickerText).setWhen(when).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);
		notificationManager.notify(1, mBuilder.build());
	}

	private void setPush() {
		final Dialog dialog = new Dialog(this, R.style.mydialog);
		View dview = LayoutInflater.from(this).inflate(R.layout.openpushdialog, null);
		dialog.setContentView(dview);
		dialog.show();

		TextView cancle = (TextView) dview.findViewById(R.id.cancle);
		TextView login = (TextView) dview.findViewById(R.id.gologin);
		OnClickListener ls = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancle:
					dialog.cancel();

					break;
				case R.id.gologin:
					getSharedPreferences(PUSHSET, Context.MODE_PRIVATE).edit().putInt(PUSHSET, 1)
							.commit();
					startPushService();
					showNotification("推送消息设置成功", "感谢您开启推送服务", "爱出行消息", System.currentTimeMillis());
					break;
				}
				dialog.dismiss();
			}
		};
		cancle.setOnClickListener(ls);
		login.setOnClickListener(ls);
	}

	private void requestData() {
		progressdialog = CustomProgressDialog.createDialog(this);
		progressdialog.show();
		List<Para> paras = new ArrayList<Para>();
		String[] keys = { "userid", "push_type" };
		String[] values = { Constant.user.userid, "" + (page + 1) };
		paras = FunctionSource.setParas(keys, values);
		Log.e("paras", Constant.user.userid + " " + (page + 1));
		Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
		FunctionSource.PostData2("http://app.example:8000/get_user_push/", paras,
				noticeHandler);
	}

	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressdialog != null) {
				progressdialog.cancel();
			}
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(), "网络未连接，请检查您的网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.v("requestData", msg.obj.toString());
				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				JSONObject response_data;

				try {
					response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					Log.v("response_data", "" + response_data);
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), "请求消息服务器异常",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("1")) {
						JSONArray push_history = response_data.getJSONArray("content");
						Log.v("push_history.length()", "" + push_history.length());
						for (int i = 0; i < push_history.length(); i++) {
							JSONObject jitem = push_history.getJSONObject(i);
							MessageBean msgBean = new MessageBean();
							msgBean.content = jitem.getString("content");
							msgBean.time = jitem.getString("date");
							msgBean.title = jitem.getString("title");
							msgBean.type = jitem.getInt("type");
							Log.e("noticeHandler", "type" + jitem.getInt("type")
									+ msgBean.toString());
							switch (jitem.getInt("type")) {
							case 1:
								items.get(0).add(msgBean);
								break;
							case 2:
								items.get(1).add(msgBean);
								break;
							default:
								items.get(0).add(msgBean);
							}
						}
						for (PrivateListingAdapter adapter : adapters) {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progressdialog != null) {
						progressdialog.cancel();
					}
					Toast.makeText(getApplicationContext(), "请求消息客户端异常", Toast.LENGTH_SHORT)
							.show();
					Log.v("requestDataError", "e,printstack" + e.toString());
				}

			}

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralatec.itravel.updateNoticication");
		registerReceiver(updateNotificationReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateNotificationReceiver);
	}

	/**
	 * On the update broadcast, when the network is available, it clears every tab and reloads from
	 * push_notice if tabs exist, or fetches the push types if none have been built yet; offline,
	 * it shows the notice text instead.
	 */
	private BroadcastReceiver updateNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dralatec.itravel.updateNoticication")) {
				if (CheckNetState.isNetConnected(PushNotice.this)) {
					if (items.size() != 0) {
						for (int i = 0; i < items.size(); i++) {
							items.get(i).clear();
						}
						loadDataFromDataBase();
						return;
					}
					{
						// Reached only when no tabs exist, because the early return above skips it
						// otherwise.
						getPushType2();
					}
				} else {
					sorry.setText("网络未连接，请检查您的网络设置");
					sorry.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Runs on every tab change. It leaves delete mode on all tabs, stores the new tab in page,
	 * slides the indicator from its old left edge to page * width over 100 ms, moves the pager and
	 * scrolls the tab strip. It then fetches five more messages for the tab, starting after the
	 * ones it already holds.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AnimationSet animationSet = new AnimationSet(true);
		// 重置按钮状态
		line.setVisibility(View.GONE);
		delete.setText("删除");
		for (PrivateListingAdapter adapter : adapters) {
			adapter.del = false;
			adapter.notifyDataSetChanged();
		}

		Log.i("zj", "checkedid=" + checkedId);
		page = checkedId;

		// For example, with width 360, moving from tab 0 to tab 2 animates x from 0 to 720;
		// setFillAfter keeps the line at 720 after the animation ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
				page * width, 0, 0f);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);

		mImageView.startAnimation(animationSet);// 开始上面横线图片的动画切换
		mViewPager.setCurrentItem(checkedId);// 让下面的ViewPager跟随上面的HorizontalScrollView切换
		Log.e("mViews.size()", mViews.size() + "");
		// Recorded after page changes, so the next animation starts where this one ends.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
		Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));

		// Scrolls the strip so the selected tab's left edge sits the rdo2 dimension in from the
		// strip's left edge; for example, a left edge of 720 and an rdo2 of 100 pixels scrolls to
		// 620.
		mHorizontalScrollView.smoothScrollTo(
				(int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2),
				0);
		Log.e("isLogin", "" + isLogin);
		if (isLogin) {
			Log.e("pushtype", ((RadioButton) findViewById(checkedId)).getText().toString());
			// Both branches pass the current row count as the start, so each visit to a tab
			// appends the next five rows; for example, a tab holding 5 requests rows 5 to 9.
			if (items.get(page).size() == 0) {
				getUserPush(0, 5);
			} else {
				getUserPush(items.get(page).size(), 5);
			}
		} else {
			if (items.get(page).size() == 0) {
				getPushHistory(0, 5);
			} else {
				getPushHistory(items.get(page).size(), 5);
			}
		}

	}

	/**
	 * Posts user_id, a one-based push_type, start and step to the per-user page endpoint on a new
	 * thread, then parses the body on the main thread. A null body, from a non-200 status or a
	 * failure, is only logged, so the tab stays as it is.
	 */
	private void getUserPush(final int start, final int length) {
		// Copies the tab index now, so the reply is stored in the tab that asked even if the user
		// switches tabs before it arrives.
		final int page = this.page;
		new Thread() {
			public void run() {
				ArrayList<NameValuePair> paras = new ArrayList<NameValuePair>();
				paras.add(new BasicNameValuePair("user_id", Constant.user.userid));
				// Tabs are zero-based and the server's types one-based: tab 0 asks for type 1.
				paras.add(new BasicNameValuePair("push_type", "" + (page + 1)));
				paras.add(new BasicNameValuePair("start", "" + start));
				paras.add(new BasicNameValuePair("step", "" + length));
				Log.e("paras", Constant.user.userid + " " + (page + 1) + " " + start + " "
						+ length);
				String content = doHttpPost("http://" + PUSH_HOST + ":8000/get_user_push_page/", paras);
				if (content != null) {
					System.out.println(content);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							transformPushHistory(content, page);
						}
					});
				} else {
					System.out.println("content is null");
				}
			};
		}.start();
	}

	/**
	 * Works like getUserPush but sends no user id and calls the public history page endpoint.
	 */
	private void getPushHistory(final int start, final int length) {
		final int page = this.page;
		new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<NameValuePair> paras = new ArrayList<NameValuePair>();

				paras.add(new BasicNameValuePair("push_type", "" + (page + 1)));
				paras.add(new BasicNameValuePair("start", "" + start));
				paras.add(new BasicNameValuePair("step", "" + length));
				Log.e("paras", "" + (page + 1));
				Log.e("start", "" + start);
				Log.e("step", "" + length);
				String content = doHttpPost("http://" + PUSH_HOST + ":8000/get_push_history_page/",
						paras);
				if (content != null) {
					System.out.println(content);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							transformPushHistory(content, page);
						}
					});
				} else {
					System.out.println("content is null");
				}
			};
		}.start();
	}

	/**
	 * Runs on the main thread and handles only result 1, reading push_history and total. A total
	 * of 0 shows the no-messages text and disables the load button. A non-empty batch is appended
	 * only while the tab holds fewer rows than total; otherwise, or when the batch is empty, the
	 * load button is disabled as fully loaded.
	 */
	private void transformPushHistory(String content, final int page) {

		JSONTokener tokener = new JSONTokener(content);
		JSONObject obj;

		try {
			obj = (JSONObject) tokener.nextValue();
			int result = obj.getInt("result");
			Log.e("obj", obj.toString());
			JSONArray array;
			switch (result) {
			case 1:

				array = obj.getJSONArray("push_history");
				ArrayList<MessageBean> pageItems = items.get(page);
				int servertotal = obj.getInt("total");
				Log.e("items", items.size() + "");
				Log.e("page", page + "");
				Log.e("servertotal", servertotal + "");
				// This check does not return, so the batch checks below still run.
				if (servertotal == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							sorry.setText("没有推送消息");
							sorry.setVisibility(View.VISIBLE);

							((Button) bottomViews.get(page).findViewById(R.id.load))
									.setText("没有推送的消息");
							bottomViews.get(page).findViewById(R.id.load)
									.setClickable(false);
							bottomViews.get(page).findViewById(R.id.load)
									.setEnabled(false);

						}
					});
				}
				if (array.length() > 0) {
					sorry.setVisibility(View.GONE);
					// For example, with total 12 and 10 rows held, the batch is appended; with 12
					// rows held, the button is disabled instead.
					if (pageItems.size() < servertotal) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject objitem = (JSONObject) array.get(i);
							// The first five characters of each content string are dropped before
							// storing, and the state is stored as 0.
							pageItems.add(new MessageBean(objitem.getInt("id"), objitem
									.getString("title"), objitem.getString("content")
									.substring(5), objitem.getString("date"), 0));

							Log.e("transformPushHistory", "page:" + page + "item bean"
									+ pageItems.get(i).toString());
						}
						// The refresh goes through mHandler as message 2, with the tab in arg1,
						// which also dismisses the progress dialog.
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = page;
						mHandler.sendMessage(msg);
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((Button) bottomViews.get(page).findViewById(R.id.load))
										.setText("全部加载完毕");
								bottomViews.get(page).findViewById(R.id.load)
										.setClickable(false);
								bottomViews.get(page).findViewById(R.id.load)
										.setEnabled(false);
							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((Button) bottomViews.get(page).findViewById(R.id.load)).setText("全部加载完毕");
							bottomViews.get(page).findViewById(R.id.load)
									.setClickable(false);
							bottomViews.get(page).findViewById(R.id.load)
									.setEnabled(false);
							delete.setVisibility(View.GONE);
						}
					});
					// Message 3 only dismisses the progress dialog in mHandler.
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);

				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Blocking form-encoded POST with a 5-second connect timeout and a 10-second read timeout, so
	 * it must run off the main thread. It returns the body only for status 200, and null for any
	 * other status or any caught exception.
	 */
	private String doHttpPost(String uri, ArrayList<NameValuePair> list) {
		String content = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(uri);

		try {
			// A null list sends the POST with no body.
			if (list != null) {
				post.setEntity(new UrlEncodedFormEntity(list));
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				content = EntityUtils.toString(response.getEntity());

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 获取当前选中按钮的左部偏移量
	 * 
	 * @return
	 */
	private float getCurrentCheckedRadioLeft() {
		// For example, page 1 with width 360 gives 360.0.
		return page * width;

	}

	/**
	 * Serves mViews as the pages. instantiateItem adds the stored list view to the container and
	 * returns that view as the page key, so isViewFromObject is an identity check, and destroyItem
	 * removes the view without discarding it.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager has nothing of its own to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Keeps the tab strip in step with swipes.
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 根据ViewPager的索引值，选中相应的RadioButton
		 */
		@Override
		public void onPageSelected(int index) {

			Log.i("onPageSelected", "position=" + index);
			// Clicking checks the radio button, which runs onCheckedChanged for that index; the
			// index swiped to must exist in radioButtons.
			radioButtons.get(index).performClick();

		}

	}

	private void iniListener() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the Umeng analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
		// Hides the notice text once the network is back; it does not retry loading.
		if (sorry.getVisibility() == View.VISIBLE && CheckNetState.isNetConnected(this)) {
			sorry.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back goes to HomeTabActivity with the tag extra set to the my string resource, then
		// closes this screen, the same as the back button in the title bar.
		Intent intent = new Intent(PushNotice.this.getApplicationContext(), HomeTabActivity.class);
		startActivity(intent.putExtra("tag", this.getResources().getString(R.string.my)));
		finish();
	}

}
