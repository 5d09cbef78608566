/*
 * "About" settings screen that asks the update endpoint on creation whether a newer version
 * exists, then serves the update, question, about-us and contact rows. checkUpdate posts the
 * current version name, and updateHandler stores update_url and sets showRedIcon, marking the
 * first row with a red icon when a non-empty URL comes back. The item listener reads those two
 * fields when row 0 is tapped, so what the update dialog offers depends on whether the reply has
 * already arrived. The contact row opens a dial dialog, and any other row that has a class starts
 * that activity.
 */
package com.dralatec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingAboutActivity extends Activity {
	private Resources res;
	private ListView lv;
	private TextView tvTitle;
	private MySettingData data;
	private MySettingBaseAdapter mbAdapter;
	private MySettingData[] datas;
	/**
	 * Created in initView, shown by checkUpdate and cancelled in updateHandler, which is why
	 * onCreate calls initView before checkUpdate.
	 */
	CustomProgressDialog progressdialog;
	/**
	 * update_url stays null until a reply arrives whose result is not "0".
	 */
	private String result, update_url;
	String version;
	/**
	 * Becomes true only after a reply supplied a non-empty update_url. The row-0 dialog tests this
	 * flag first, so update_url is dereferenced only once it has been set.
	 */
	private boolean showRedIcon = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		checkUpdate();
	}

	private void initView() {
		version = FunctionSource.getversionName(getApplicationContext());
		progressdialog = CustomProgressDialog.createDialog(this);
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(res.getString(R.string.str_my_setting_about));
		lv = (ListView) findViewById(R.id.lvMySetting);
		// A logged-in user gets four rows including the question row, and a guest gets three. Row
		// 0 in both lists is the update entry with a null class, so it is handled by position
		// rather than by class.
		if (Constant.user != null && Constant.user.isIslogin()) {
			datas = new MySettingData[] {
					new MySettingData(null, res
							.getString(R.string.str_my_setting_update),
							R.drawable.arrow_right),
					new MySettingData(SettingAboutQuestionActivity.class, res
							.getString(R.string.str_my_setting_question),
							R.drawable.arrow_right),
					new MySettingData(AboutUs.class, res
							.getString(R.string.str_my_setting_aboutMe),
							R.drawable.arrow_right),
					new MySettingData(SettingAboutContactUsActivity.class, res
							.getString(R.string.str_my_setting_contactUs),
							R.drawable.arrow_right) };
		} else {
			datas = new MySettingData[] {
					new MySettingData(null, res
							.getString(R.string.str_my_setting_update),
							R.drawable.arrow_right),
					new MySettingData(AboutUs.class, res
							.getString(R.string.str_my_setting_aboutMe),
							R.drawable.arrow_right),
					new MySettingData(SettingAboutContactUsActivity.class, res
							.getString(R.string.str_my_setting_contactUs),
							R.drawable.arrow_right) };
		}
		mbAdapter = new MySettingBaseAdapter(datas, this);
		lv.setAdapter(mbAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				data = mbAdapter.getItem(position);
				// Row 0 always opens the version dialog. Before the reply arrives, or when no URL
				// was given, the false flag short-circuits the test and the "latest version" text
				// is shown, and any red icon on row 0 is cleared.
				if (position == 0) {
					final Dialog dialog = new Dialog(SettingAboutActivity.this,
							R.style.mydialog);
					View v = LayoutInflater.from(SettingAboutActivity.this)
							.inflate(R.layout.notlogindialog, null);
					dialog.setContentView(v);
					dialog.show();
					ImageView pic = (ImageView) v.findViewById(R.id.image);
					pic.setVisibility(View.GONE);
					TextView alarmtext = (TextView) v
							.findViewById(R.id.alarmtext);
					TextView cancle = (TextView) v.findViewById(R.id.cancle);
					final TextView ok = (TextView) v.findViewById(R.id.gologin);
					if (showRedIcon && !update_url.equals("")) {
						showRedIcon = true;
						Drawable redIcon = getResources().getDrawable(
								R.drawable.redicon);
						redIcon.setBounds(0, 0,
								redIcon.getMinimumWidth(),
								redIcon.getMinimumHeight());
						((TextView) lv.getChildAt(0).findViewById(R.id.tvDec))
								.setCompoundDrawables(null, null, redIcon,
										null);
						alarmtext.setText("有最新版本");
						cancle.setText("取消");
						ok.setText("下载更新");
					} else {
						((TextView) lv.getChildAt(0).findViewById(R.id.tvDec))
								.setCompoundDrawables(null, null, null, null);
						alarmtext.setText("您当前使用的是最新版本");
						cancle.setText("取消");
						ok.setText("确定");
					}
					// One listener serves both buttons, dispatched by view id. The ok button
					// starts a view intent for update_url only when its label is the download text
					// set above, and then closes the dialog either way.
					View.OnClickListener ls = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.cancle:
								dialog.cancel();
								break;
							case R.id.gologin:
								if(ok.getText().toString().equals("下载更新")){
									Uri uri=Uri.parse(update_url);
									Intent intent=new Intent(Intent.ACTION_VIEW);
									intent.setData(uri);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}									
								dialog.cancel();
								break;
							}

						}
					};
					ok.setOnClickListener(ls);
					cancle.setOnClickListener(ls);
				}
				// Row 0 has a null class, so nothing further is started after its dialog.
				if (data.getClazz() != null) {
					// The contact row is recognised by its class object rather than by position,
					// which differs between the two lists (3 when logged in, 2 for a guest).
					if (SettingAboutContactUsActivity.class.equals(data
							.getClazz())) {
						final Dialog dialog = new Dialog(
								SettingAboutActivity.this, R.style.mydialog);
						View view_new = LayoutInflater.from(
								SettingAboutActivity.this).inflate(
								R.layout.notlogindialog, null);
						dialog.setContentView(view_new);
						dialog.show();
						TextView cancle = (TextView) view_new
								.findViewById(R.id.cancle);
						TextView login = (TextView) view_new
								.findViewById(R.id.gologin);
						TextView phone = (TextView) view_new
								.findViewById(R.id.alarmtext);
						phone.setText("易途客服电话为：4001234567");
						ImageView picture = (ImageView) view_new
								.findViewById(R.id.image);
						picture.setVisibility(View.GONE);
						login.setText("拨号");
						View.OnClickListener ls = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.cancle:
									dialog.cancel();
									break;
								case R.id.gologin:
									dialog.cancel();
									// The dialog is cancelled first, and the call intent is then
									// started from a new thread.
									new Thread() {
										public void run() {
											super.run();
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:4001234567"));
											startActivity(intent);
										};
									}.start();
									break;
								}

							}
						};
						cancle.setOnClickListener(ls);
						login.setOnClickListener(ls);
					} else {
						Intent i = new Intent(SettingAboutActivity.this,
								data.getClazz());
						startActivity(i);
					}

				}

			}
		});

	}

	/**
	 * Starts a new SetUp, since SetUp finishes itself whenever it opens this screen.
	 */
	public void back(View view) {
		Intent intent = new Intent(getApplicationContext(), SetUp.class);
		startActivity(intent);
		finish();
	}

	// 检查更新
	Handler updateHandler = new Handler() {
		// Only NETWORK_ERROR and 200 are handled; for any other code the reply is just logged and
		// the progress dialog stays up.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("update", msg.obj.toString());
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null)
					progressdialog.cancel();
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT)
						.show();

			} else if (msg.what == 200) {
				if (progressdialog != null)
					progressdialog.cancel();
				Log.v("update", msg.obj.toString());
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					result = response_data.getString("result");
					// A result of "0" means no update. Otherwise the URL decides: empty clears the
					// flag, non-empty sets it and adds the red icon to row 0's text, and a missing
					// field throws and is caught below.
					if (result.equals("0")) {
						showRedIcon = false;
					} else {
						update_url = response_data.getString("update_url");
						if(TextUtils.isEmpty(update_url)){
							showRedIcon=false;
						}else{
							showRedIcon=true;
							System.err.println("add icon");
							Drawable redIcon = getResources().getDrawable(
									R.drawable.redicon);
							// The bounds must be set because setCompoundDrawables, unlike its
							// WithIntrinsicBounds variant, uses the drawable's existing bounds as
							// they are.
							redIcon.setBounds(0, 0,
									redIcon.getMinimumWidth(),
									redIcon.getMinimumHeight());
							((TextView) lv.getChildAt(0).findViewById(
									R.id.tvDec)).setCompoundDrawables(null,
									null, redIcon, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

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
	 * Relies on initView having set version and progressdialog; the reply is delivered to
	 * updateHandler.
	 */
	private void checkUpdate() {
		progressdialog.show();
		List<Para> paras = new ArrayList<Para>();
		paras.add(new Para("version_num", version));
		FunctionSource.PostData("http://app.travel-api.example:8000/get_update_version/",
				paras, updateHandler);
	}

	/**
	 * Same navigation as back(View): reopens SetUp and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), SetUp.class);
		startActivity(intent);
		finish();
	}
}
