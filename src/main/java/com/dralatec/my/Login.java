/*
 * Signs a user in, either automatically at start from credentials saved in the "lastlogin"
 * preferences, or from the typed username and password. Both paths post to the login service
 * through FunctionSource.PostData2 and end in myhandler. myhandler reads the JSON reply, fills the
 * shared Constant.user and Constant.usercar, and saves the username and hashed password back to
 * preferences. It then registers the user id as the JPush alias and opens a screen chosen by the
 * SKIPINDEX intent extra. Back navigation always lands on the home tab's "my" page.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.park.ParkDetail;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;
import com.dralatec.tools.User;
import com.dralatec.tools.UserCar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends Activity {

	private TextView lineone;
	private TextView linetwo;
	private TextView register; // 注册
	private TextView findbackpasswd;
	private EditText username;
	private EditText passwd;
	private Button login;
	private TextView title;
	private Resources res;
	private String s_username;
	/**
	 * Holds the MD5 hash once a login has been sent. The plain text stays here only between
	 * reading the field and hashing it.
	 */
	private String s_passwd;
	private CustomProgressDialog progressdialog;
	// 汉字
	public static String chineseReg = "[\u4e00-\u9fa5]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initview();
	}

	private void initview() {
		res = getResources();
		username = (EditText) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.passwd);
		register = (TextView) findViewById(R.id.register);
		findbackpasswd = (TextView) findViewById(R.id.findbackpasswd);
		lineone = (TextView) findViewById(R.id.lineone);
		linetwo = (TextView) findViewById(R.id.linetwo);
		title = (TextView) findViewById(R.id.toptitle);
		login = (Button) findViewById(R.id.loginbtn);

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title.setText(res.getString(R.string.userlogin));
		// 设置Listenr
		MyFocusListener myfocuslistener = new MyFocusListener();
		username.setOnFocusChangeListener(myfocuslistener);
		passwd.setOnFocusChangeListener(myfocuslistener);
		MyListener mylistener = new MyListener();
		register.setOnClickListener(mylistener);
		findbackpasswd.setOnClickListener(mylistener);
		login.setOnClickListener(mylistener);
		// 将本地的用户名和密码填上去
		SharedPreferences sp = getSharedPreferences("lastlogin", MODE_PRIVATE);
		s_username = sp.getString("username", "");
		s_passwd = sp.getString("password", "");
		// Auto-login runs only when a username was saved; an empty default means none was saved.
		if (!s_username.equals("")) {
			username.setText(s_username);
			// The field shows the first 15 characters of the stored value, which is the saved
			// hash, not what the user typed.
			passwd.setText(s_passwd.subSequence(0, 15));
			progressdialog = CustomProgressDialog.createDialog(this);
			progressdialog.show();
			List<Para> paras = new ArrayList<Para>();
			String key[] = { "username", "password" };
			// The saved value is sent as it is, without hashing again. It was hashed before being
			// saved, so the server gets the same string as on a manual login.
			String value[] = { this.s_username, this.s_passwd };
			paras = FunctionSource.setParas(key, value);
			// 自动登录
			Constant.VersionName = FunctionSource
					.getversionName(getApplicationContext());
			FunctionSource
					.PostData2("http://app.service.example:8000/android/login/", paras, myhandler);
		}

	}

	// 是否包含汉字
	public static boolean isContainChinese(String str) {

		boolean flag = false;
		// find() succeeds on any one matching character: "abc中" gives true, "abc" gives false.
		Pattern pat = Pattern.compile(chineseReg);
		Matcher mat = pat.matcher(str);
		if (mat.find()) {
			flag = true;
		}
		return flag;
	}

	// 是否包含非法字符
	public static boolean isContainIllegalWord(String str) {
		boolean matches = str.matches("^[a-z0-9A-Z]");
		return matches;

	}

	/*
	 * 监听焦点
	 */
	private class MyFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasfocus) {
			// The focused field's underline takes the toplayoutbg color and goes back to the
			// divider color when focus leaves.
			switch (view.getId()) {
			case R.id.username:
				if (hasfocus) {
					lineone.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				} else {
					lineone.setBackgroundColor(res
							.getColor(R.color.listdividerline));
				}
				break;
			case R.id.passwd:
				if (hasfocus) {
					linetwo.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				} else {
					linetwo.setBackgroundColor(res
							.getColor(R.color.listdividerline));
				}
				break;
			}

		}

	}

	/*
	 * 监听点击
	 */
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// intent stays null for the login button, so only register and find-password open a
			// new screen here.
			Intent intent = null;
			switch (view.getId()) {
			case R.id.register:
				intent = new Intent(getApplicationContext(), Register.class);
				break;
			case R.id.findbackpasswd:
				intent = new Intent(getApplicationContext(),
						FindBackPasswd.class);
				break;
			case R.id.loginbtn:
				// 执行登录操作
				s_username = username.getText().toString().trim();
				s_passwd = passwd.getText().toString().trim();
				if (s_username == null || s_username.equals("")) {
					Toast.makeText(
							getApplicationContext(),
							res.getString(R.string.usernameisempty),
							Toast.LENGTH_SHORT).show();
				} else if (s_passwd == null || s_passwd.equals("")) {
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.passwdisempty),
							Toast.LENGTH_SHORT).show();
				} else {
					// Hashed before sending. On success this same hash is stored in Constant.user
					// and in preferences.
					s_passwd = FunctionSource.getMD5Code(s_passwd);
					progressdialog = CustomProgressDialog
							.createDialog(Login.this);
					progressdialog.show();
					List<Para> paras = new ArrayList<Para>();
					String key[] = { "username", "password" };
					String value[] = { s_username, s_passwd };
					paras = FunctionSource.setParas(key, value);
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.service.example:8000/android/login/",
							paras, myhandler);
				}
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

	}

	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled first for every reply, so the cancels inside the branches
			// below only repeat it.
			if (Login.this.progressdialog != null) {
				Login.this.progressdialog.cancel();
			}
			if (msg.what == Constant.NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(), "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				// Any code other than NETWORK_ERROR is treated as a server reply with the JSON
				// text in msg.obj.
				String ret_json = msg.obj.toString();
				JSONTokener tokener = new JSONTokener(ret_json);
				JSONObject response_data;
				String result;
				String name;
				try {
					response_data = (JSONObject) tokener.nextValue();
					result = response_data.getString("result");
					Log.v("result", "result:" + result);
					// Result "0" means a server error, "2" an unknown username and "3" a wrong
					// password. Any other value is a success.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), "服务器异常",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("2")) {
						if (progressdialog != null) {
							progressdialog.cancel();
						}
						Toast.makeText(getApplicationContext(), "用户名不存在",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("3")) {
						if (progressdialog != null) {
							progressdialog.cancel();
						}
						Toast.makeText(getApplicationContext(), "密码错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// org.json's getString and getDouble throw JSONException when a key is
						// missing or accountremain is not numeric. An incomplete success reply
						// therefore lands in the catch and shows the client-error toast.
						// Constant.user is replaced only after every field has been read, so a
						// failure leaves the previous user in place.
						name = response_data.getString("name");
						String note = response_data.getString("note");
						String userphone = response_data.getString("phonenumber");
						String identifycard = response_data.getString("identifycard");
						String usermail = response_data.getString("email");
						String useraddress = response_data.getString("address");
						Double remainaccount = response_data.getDouble("accountremain");
						String isacceptsms = response_data.getString("isacceptsms");
						Log.v("result", "remainaccount:" + remainaccount);
						String userid = response_data.getString("userid");
						String paypassword = response_data.getString("paypasswd");
						/*
						 * 车辆相关
						 */
						String platenumber = response_data.getString("platenumber");
						String mastername = response_data.getString("mastername");
						String eleccard = response_data.getString("eleccard");
						// 车辆日期
						String cardate = response_data.getString("cardate");
						// 车牌颜色
						String platecolor = response_data.getString("platecolor");
						// 车身颜色
						String carcolor = response_data.getString("carcolor");
						// 车辆开户状态
						String etcstate = response_data.getString("etcstate");
						// 车辆类型
						String cartype = response_data.getString("cartype");
						// 车辆品牌
						String brand = response_data.getString("brand");
						
						// Replaces the shared user and car objects that the rest of the app reads.
						Constant.user = new User();
						Constant.user.setUsername(s_username);
						Constant.user.setPasswd(s_passwd);
						Constant.user.setIslogin(true);
						Constant.user.setName(name);
						Constant.user.setNote(note);
						Constant.user.setUserphone(userphone);
						Constant.user.setIdentiynumber(identifycard);
						Constant.user.setUsermail(usermail);
						Constant.user.setUseraddress(useraddress);
						Constant.user.setAccountremain(remainaccount);
						Constant.user.setPaypasswd(paypassword);
						Constant.user.setUserid(userid);
						Constant.user.setIsacceptsms(isacceptsms);
						// 车辆信息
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

						// commit() writes at once. The stored password is the hash, which the next
						// auto-login sends unchanged.
						SharedPreferences.Editor editor = getSharedPreferences(
								"lastlogin", MODE_PRIVATE).edit();
						editor.putString("username",
								Constant.user.getUsername());
						editor.putString("password",
								Constant.user.getPasswd());
						editor.commit();
						// Must come after Constant.user is set, because setAlias reads its user
						// id.
						setAlias();
						Intent intent=null;
						// Routes by SKIPINDEX. 0 opens the home tab with the "home" tag. 16 opens
						// ParkDetail with the parkid extra and reorder-to-front, so an existing
						// instance comes forward. 5 opens the "etc" tab and 6 opens PushNotice. A
						// missing extra (-1) or any other value opens the "my" tab. Every case
						// builds an intent.
						switch (getIntent().getIntExtra("SKIPINDEX", -1)) {
						case 0:
							intent=new Intent(getApplicationContext(),
									HomeTabActivity.class);
							intent.putExtra("tag", res.getString(R.string.home));
							break;
						case 16:
							String parkid=Login.this.getIntent().getStringExtra("parkid");
							intent=new Intent(getApplicationContext(), ParkDetail.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("parkid", parkid);
							break;
						case 5:
							intent=new Intent(getApplicationContext(),
									HomeTabActivity.class);
							intent.putExtra("tag", res.getString(R.string.etc));
							break;
						case 6:
							intent=new Intent(getApplicationContext(),
									PushNotice.class);
							break;
						default:
							intent=new Intent(getApplicationContext(),
									HomeTabActivity.class).putExtra("tag", res.getString(R.string.my));
							break;
						}
						if (intent!=null) {
							Login.this.startActivity(intent);
							Login.this.finish();
						}
					}
				} catch (JSONException e) {
					// A malformed reply leaves the user logged out and shows the client-error
					// toast.
					e.printStackTrace();
					if (progressdialog != null) {
						progressdialog.cancel();
					}
					Toast.makeText(getApplicationContext(), "客户端异常",
							Toast.LENGTH_SHORT).show();
					Log.v("yuan", "e,printstack" + e.toString());
				}
			}
		}

	};

	public void back(View v) {
		Intent intent = new Intent(getApplicationContext(),
				HomeTabActivity.class);
		startActivity(intent.putExtra("tag", res.getString(R.string.my)));
		finish();

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Login.this, HomeTabActivity.class);
		intent.putExtra("tag", Login.this.getResources()
				.getString(R.string.my));
		startActivity(intent);
		finish();
	}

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
	 * Handles the alias request posted by setAlias: message 0 carries the user id in obj and
	 * passes it to JPush with null tags.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	// 设置别名的回调函数
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is logged as success and 6002 as failure; other codes are ignored.
			switch (code) {
			case 0:
				Log.v("yjc", "设置别名成功");
				break;
			case 6002:
				Log.v("yjc", "设置别名失败");
				break;
			default:
				break;
			}
		}
	};

	private void setAlias() {
		// The alias is the server-issued user id. It is sent through mHandler as message 0 rather
		// than passed to JPush directly.
		String alias = Constant.user.getUserid();
		mHandler.sendMessage(mHandler.obtainMessage(0, alias));
	}
}
