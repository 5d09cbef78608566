/*
 * Launch activity that picks the first screen and refreshes session data in parallel. With a saved
 * username and network, onCreate posts a login; loginHandler copies the reply into Constant.user
 * and Constant.usercar, then registers the user id as the JPush alias through mHandler. On first
 * start it fetches region and trade-circle lists into local tables and opens AppGuide. Otherwise,
 * with network, it requests headline data, shows a progress dialog and lets headlineHandler open
 * HeadLineActivity or HomeTabActivity. Without network it goes straight to HomeTabActivity.
 */
package com.dralatec.itravel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.park.Region_TradeCircle;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.User;
import com.dralatec.tools.UserCar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StartActivity extends Activity
{

	private Resources res;
	private String s_username;
	private String s_passwd;
	// JPush设置别名的标志
	private static final int MSG_SET_ALIAS = 0;
	CustomProgressDialog progressdialog;

	/**
	 * A result of "0" returns before anything is cleared, so stored regions are kept. Any other
	 * result empties both tables and refills them from the reply's "circles" and "districts"
	 * arrays.
	 */
	Handler regionHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR)
			{
				return;
			}

			String ret_json = (String) msg.obj;
			try
			{
				JSONTokener jsonParser = new JSONTokener(ret_json);
				JSONObject response_data = (JSONObject) jsonParser.nextValue();
				String result, circles, district;
				result = response_data.getString("result");
				circles = response_data.getString("circles");
				district = response_data.getString("districts");
				if (result.equals("0"))
				{
					return;
				}
				// Both tables are cleared before parsing the arrays, so a parse error part way
				// through is only logged and leaves the tables partly filled.
				DataBase.cleartable(getApplicationContext(), "region");
				DataBase.cleartable(getApplicationContext(), "tradecircle");
				JSONArray circleArray = new JSONArray(circles);
				for (int i = 0; i < circleArray.length(); i++)
				{
					// Each circle opens its own DataBase and closes it right after its single
					// insert.
					DataBase database = new DataBase(getApplicationContext());
					SQLiteDatabase db = database.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("tradecircle_id",
							circleArray.getJSONObject(i).getString("circle_id"));
					values.put("tradecircle_belong",
							circleArray.getJSONObject(i)
									.getString("district_num"));
					values.put("tradecircle_name",
							circleArray.getJSONObject(i).getString("circle_name"));
					db.insert("tradecircle", null, values);
					database.close();
					Log.v("TAG",
							"count1:"
									+ circleArray.getJSONObject(i).getString(
											"circle_id"));
				}
				JSONArray districtArray = new JSONArray(district);
				for (int j = 0; j < districtArray.length(); j++)
				{
					// The casts need string values; any other type throws ClassCastException,
					// which the catch of Exception absorbs.
					String dic_name = (String) districtArray.getJSONObject(j).get(
							"dic_name");
					String dic_code = (String) districtArray.getJSONObject(j).get(
							"dic_code");

					DataBase.inserttable(getApplicationContext(), "region",
							new String[] { "name", "code" }, new String[] {
									dic_name, dic_code });
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Log.v("startactivity", "exception:" + e.toString());
			}
		}

	};

	Handler loginHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR)
			{
				return;
			}

			// Results "0", "2" and "3" count as a failed login and store nothing; any other value
			// counts as success.
			String ret_json = msg.obj.toString();
			JSONTokener jsonParser = new JSONTokener(ret_json);
			JSONObject response_data;
			try
			{
				response_data = (JSONObject) jsonParser.nextValue();
				String result = response_data.getString("result");
				Log.v("result", "result:" + result);
				// 登陆不成功
				if (result.equals("0") || result.equals("2")
						|| result.equals("3"))
				{
				} else
				// 用户登陆成功,获取用户的信息
				{
					// Every field is read with getString or getDouble, which throw on a missing
					// key. Because Constant.user is only replaced after all reads, a missing field
					// leaves the previous global user unchanged.
					String name = response_data.getString("name");
					String note = response_data.getString("note");
					String phonenumber = response_data.getString("phonenumber");
					String identifycard = response_data
							.getString("identifycard");
					String email = response_data.getString("email");
					String address = response_data.getString("address");
					Double remainaccount = response_data
							.getDouble("accountremain");
					String isacceptsms = response_data.getString("isacceptsms");
					String userid = response_data.getString("userid");
					String paypassword = response_data.getString("paypasswd");
					// 获取车的信息
					String platenumber = response_data
							.getString("platenumber");
					String mastername = response_data.getString("mastername");
					String eleccard = response_data.getString("eleccard");
					String cardate = response_data.getString("cardate");
					String platecolor = response_data.getString("platecolor");
					String carcolor = response_data.getString("carcolor");
					String etcstate = response_data.getString("etcstate");
					String cartype = response_data.getString("cartype");
					String brand = response_data.getString("brand");
					// The username and password come from the saved preferences, not from the
					// reply.
					Constant.user = new User();
					Constant.user.setUsername(s_username);
					Constant.user.setPasswd(s_passwd);
					Constant.user.setIslogin(true);
					Constant.user.setName(name);
					Constant.user.setNote(note);
					Constant.user.setUserphone(phonenumber);
					Constant.user.setIdentiynumber(identifycard);
					Constant.user.setUsermail(email);
					Constant.user.setUseraddress(address);
					Constant.user.setAccountremain(remainaccount);
					Constant.user.setPaypasswd(paypassword);
					Constant.user.setUserid(userid);
					Constant.user.setIsacceptsms(isacceptsms);
					Constant.usercar = new UserCar();
					Constant.usercar.setPlatenumber(platenumber);
					Constant.usercar.setMastername(mastername);
					Constant.usercar.setElectriccard(eleccard);
					Constant.usercar.setCar_date(cardate);
					Constant.usercar.setPlatecolor(platecolor);
					Constant.usercar.setCarcolor(carcolor);
					Constant.usercar.setEtcstate(etcstate);
					Constant.usercar.setCartype(cartype);
					Constant.usercar.setBand(brand);
					// The alias is posted as a message, so the JPush call runs on a later turn of
					// the main looper.
					StartActivity.this.setAlias();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				Log.v("yuan", "e,printstack" + e.toString());
			}
		}
	};

	/**
	 * Only MSG_SET_ALIAS is handled; it passes the user id from msg.obj as the alias with null
	 * tags.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_SET_ALIAS:
					// 调用 JPush 接口来设置别名。
					JPushInterface.setAliasAndTags(getApplicationContext(),
							(String) msg.obj, null, mAliasCallback);
					break;
				default:
			}
		}
	};

	// 设置别名
	private void setAlias()
	{
		String alias = Constant.user.getUserid();
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * Code 0 and code 6002 each only write a log line, and every other code is ignored, so a
	 * failed alias is never retried.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback()
	{

		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{
			switch (code)
			{
				case 0:
					Log.v("yjc", "设置别名成功");
					break;
				case 6002:
					Log.v("yjc", "设置别名失败");
					break;
				default:
			}
		}
	};

	/**
	 * Only a network error or a what of 200 leads anywhere; any other value leaves the dialog open
	 * and the screen unchanged.
	 */
	Handler headlineHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			Intent intent = null;

			Log.v("yuan", "黑8");
			if (msg.what == Constant.NETWORK_ERROR)
			{
				if (progressdialog != null)
					progressdialog.cancel();
				Log.v("yuan", "黑9");
				// 请求不到数据，进入主页
				intent = new Intent(StartActivity.this, HomeTabActivity.class);
			} else if (msg.what == 200)
			{
				Log.v("yuan", "黑10");
				if (progressdialog != null)
					progressdialog.cancel();
				// Only result "1" with a non-empty "top_data" array opens HeadLineActivity; every
				// other outcome, including a JSON error, opens HomeTabActivity.
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try
				{
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					if (result.equals("1"))
					{

						JSONArray array = new JSONArray(
								response_data.getString("top_data"));
						if (array.length() <= 0)
						{
							Log.v("yuan", "黑12");
							// 请求不到数据，进入主页
							intent = new Intent(StartActivity.this,
									HomeTabActivity.class);
						} else
						{
							ArrayList<String> imageUrlList = new ArrayList<String>();
							ArrayList<String> linkUrlArray = new ArrayList<String>();
							// The two lists stay the same length and in index order. An "img" of
							// "a.png" gets the server base prefixed. An "htmlURL" is prefixed only
							// when "pCreate" is "1" and is otherwise used as given.
							for (int i = 0; i < array.length(); i++)
							{
								imageUrlList.add("http://app.service.example:8000/"
										+ array.getJSONObject(i).getString(
												"img"));
								if (array.getJSONObject(i).getString("pCreate")
										.equals("1"))
									linkUrlArray.add("http://app.service.example:8000/"
											+ array.getJSONObject(i).getString(
													"htmlURL"));
								else
									linkUrlArray.add(array.getJSONObject(i)
											.getString("htmlURL"));
							}

							Log.v("yuan", "黑11");
							intent = new Intent(StartActivity.this,
									HeadLineActivity.class);
							intent.putStringArrayListExtra("images",
									imageUrlList);
							intent.putStringArrayListExtra("urls", linkUrlArray);
						}

					} else
					{
						Log.v("yuan", "黑13");
						intent = new Intent(StartActivity.this,
								HomeTabActivity.class);
					}

				} catch (JSONException e)
				{
					Log.v("yuan", "黑14");
					intent = new Intent(StartActivity.this,
							HomeTabActivity.class);
					e.printStackTrace();

				}
				// The intent is cleared after starting, so the block at the end runs only for the
				// network-error case.
				if (intent != null)
				{
					Log.v("yuan", "黑15");
					startActivity(intent);
					StartActivity.this.finish();
					intent = null;
				}
			}

			if (intent != null)
			{
				startActivity(intent);
				StartActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = null;
		res = getResources();
		SharedPreferences sp = getSharedPreferences("lastlogin",
				Context.MODE_PRIVATE);

		// An empty default means a missing saved username skips the login request.
		s_username = sp.getString("username", "");
		s_passwd = sp.getString("password", "");
		if (!s_username.equals("") && FunctionSource.isNetworkAvailable(this))
		{
			String[] items = { "username", "password" };
			String[] value = { s_username, s_passwd };
			List<Para> paralist = FunctionSource.setParas(items, value);
			// VersionName is set before each post, on both the login and headline paths.
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			FunctionSource.PostData2("http://app.service.example:8000/android/login/", paralist, loginHandler);
		}
		// 友盟设置
		MobclickAgent.updateOnlineConfig(this);
		// 加密传输
		AnalyticsConfig.enableEncrypt(true);

		// JPush初始化
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// On first start AppGuide opens whether or not the network is up; the region fetch only
		// fills tables in the background.
		if (FunctionSource.getFristStart(getApplicationContext()))
		{
			if (FunctionSource.isNetworkAvailable(this))
			{
				Region_TradeCircle rTradeCircle = new Region_TradeCircle(this,
						regionHandler);
				rTradeCircle.doget();
			} else
			{
				// 网络异常，提示用户检查网络
				Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}

			intent = new Intent(getApplicationContext(), AppGuide.class);
		} else
		{
			if (FunctionSource.isNetworkAvailable(this))
			{
				Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
				// The dialog is created after the request is posted, so headlineHandler checks
				// progressdialog for null before cancelling it.
				FunctionSource.PostData("http://app.service.example:8000/get_top_json/", null, headlineHandler);
				progressdialog = CustomProgressDialog.createDialog(this);
				progressdialog.show();
			} else
			{
				intent = new Intent(getApplicationContext(), HomeTabActivity.class);
			}
		}
		// The intent stays null only in the headline-request case, where headlineHandler later
		// starts the next activity and finishes this one.
		if (intent != null)
		{
			startActivity(intent);
			StartActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// JPush and MobclickAgent are told of resume here and of pause in onPause.
		JPushInterface.onResume(getApplicationContext());
	}
	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
		MobclickAgent.onPause(this);
	}
}
