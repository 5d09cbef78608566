/*
 * Settings screen whose list depends on login state: a logged-in user sees four rows including an
 * SMS-notification toggle, while a guest sees three. Tapping a navigation row opens its activity
 * and finishes this one. Tapping the toggle posts the inverted state, and smsHandler commits it to
 * Constant.user and redraws the list only when the server accepts it. Logging out clears the
 * stored login history, queues a push-alias change through mHandler and returns to the home tab,
 * which is also where back and the system back key lead.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SetUp extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private Button logout;
	private MySettingData data;
	private ListView lv;
	private Resources res;
	private MySettingData[] datas;
	/**
	 * Holds the value requested by the most recent toggle tap, "0" or "1"; smsHandler reads it
	 * when the reply arrives to decide what to store and which toast to show.
	 */
	private String isacceptsms;
	private Myadapter adapter;
	private CustomProgressDialog dialog;
	/**
	 * Message 0 carries the alias string in obj, so the JPush call runs later on this handler's
	 * looper rather than inside the click handler.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only codes 0 and 6002 are logged; any other result code passes silently.
			switch (code) {
			case 0:
				Log.v("jpush", "设置别名成功");
				break;
			case 6002:
				Log.v("jpush", "设置别名失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();

	};

	private void initView() {
		res = getResources();
		logout = (Button) findViewById(R.id.btnLogOut);
		logout.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lvMySetting);
		adapter = new Myadapter();
		lv.setAdapter(adapter);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(res.getString(R.string.str_my_setting_Title));
		// The logout block is shown under the same login test that getCount uses, so the button
		// and the four-row list appear together.
		if (Constant.user != null && Constant.user.isIslogin()) {
			findViewById(R.id.llLoginOut).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llLoginOut).setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the home activity with the "my" string as its "tag" extra and then finishes this
	 * screen.
	 */
	public void back(View view) {
		Intent intent = new Intent(getApplicationContext(),
				HomeTabActivity.class).putExtra("tag", res.getString(R.string.my));
		startActivity(intent);
		finish();

	}

	/**
	 * Replaces the default pop with the same navigation as back(View).
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(SetUp.this,HomeTabActivity.class);
		i.putExtra("tag", getResources().getString(R.string.my));
		startActivity(i);
		finish();
	}

	private void setAlias() {
		String alias = "";
		mHandler.sendMessage(mHandler.obtainMessage(0, alias));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Runs only when Constant.user exists; finish() does not stop this method, so the login
		// history is still cleared and the alias still queued after it.
		case R.id.btnLogOut:
			// 退出登录
			if (Constant.user != null) {
				
						dialog=CustomProgressDialog.createDialog(this);
						Intent i = new Intent(getApplicationContext(),
								HomeTabActivity.class).putExtra("tag",
								res.getString(R.string.my));
						startActivity(i);
						finish();
						FunctionSource.clearLoginHistory(getApplicationContext());
						setAlias();
						dialog.show();
					
				
				
			}
			break;

		default:
			break;
		}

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

	public class Myadapter extends BaseAdapter {
		private String[] loginTexts = { "用户协议", "是否接受ETC停车扣费短信通知", "离线地图下载",
				"关于" };
		private String[] guestTexts = { "用户协议", "离线地图下载", "关于" };

		/**
		 * Row count follows login state at call time: 4 for a logged-in user, 3 for a guest.
		 * getView applies the same test to pick the label array, so every position stays inside
		 * the chosen array.
		 */
		public int getCount() {
			if (Constant.user != null && Constant.user.isIslogin()) {
				return loginTexts.length;
			} else {
				return guestTexts.length;
			}
		}

		/**
		 * Returns null because rows are identified by position only.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView. For a logged-in user,
		 * position 1 is the SMS toggle: its drawable level is 0 when getIsacceptsms() is "0" and 1
		 * for any other value.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_setting_data, null);
			TextView tvDec = (TextView) view.findViewById(R.id.tvDec);
			final ImageView image = (ImageView) view.findViewById(R.id.icon);
			if (Constant.user != null && Constant.user.isIslogin()) {
				tvDec.setText(loginTexts[position]);
				if (position == 1) {
					image.setImageResource(R.drawable.button_open_close);
					if (Constant.user != null) {
						if (Constant.user.getIsacceptsms().equals("0")) {
							image.getDrawable().setLevel(0);
						} else {
							image.getDrawable().setLevel(1);
						}
					}
				} else {
					image.setImageResource(R.drawable.arrow_right);
				}
			} else {
				tvDec.setText(guestTexts[position]);
				image.setImageResource(R.drawable.arrow_right);
			}
			// Position mapping for a logged-in user: 0 agreement, 1 SMS toggle, 2 offline map, 3
			// about. For a guest: 0 agreement, 1 map, 2 about, so the same activities sit one
			// place earlier.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = null;
					if (Constant.user != null && Constant.user.isIslogin()) {
						switch (position) {
						case 0:
							i = new Intent(SetUp.this,
									SettingUsingActivity.class);
							break;
						case 1:
							// 是否接受ETC停车扣费短信通知
							if (image.getDrawable().getLevel() == 0) {
								isacceptsms = "1";
							} else {
								isacceptsms = "0";
							}
							if (Constant.user != null) {
								List<Para> paras = new ArrayList<Para>();
								paras.add(new Para("userid", Constant.user
										.getUserid()));
								paras.add(new Para("isacceptsms", isacceptsms));
								dialog=CustomProgressDialog.createDialog(SetUp.this);
								dialog.show();
								Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
								FunctionSource.PostData2(
										"http://app.travel-api.example:8000/android/setetcsms/",
										paras, smsHandler);
						}
							break;
						case 2:
							i = new Intent(SetUp.this,
									SettingDownMapActivity.class);
							break;
						case 3:
							i = new Intent(SetUp.this,
									SettingAboutActivity.class);
							break;
						}
					} else {
						switch (position) {
						case 0:
							i = new Intent(SetUp.this,
									SettingUsingActivity.class);
							break;
						case 1:
							i = new Intent(SetUp.this,
									SettingDownMapActivity.class);
							break;
						case 2:
							i = new Intent(SetUp.this,
									SettingAboutActivity.class);
							break;
						}
					}
					// Only navigation rows set i; the toggle leaves it null, so this screen stays
					// open while its request runs.
					if (i != null) {
						startActivity(i);
						finish();
					}
				}
			});
			return view;
		}
	}
	//短信通知
    Handler smsHandler=new Handler(){
			// On a network error the text in msg.obj is shown as a toast. Otherwise a result of
			// "0" shows the server's message and keeps the old state. Any other result stores
			// isacceptsms in Constant.user and calls notifyDataSetChanged so that getView redraws
			// the toggle. For example, tapping at level 0 sends "1"; on success the user gets "1",
			// the row redraws at level 1 and "开通成功" is shown.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == Constant.NETWORK_ERROR){
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if(dialog!=null){
						dialog.cancel();
					}
				}else{
					if(dialog!=null){
						dialog.cancel();
					}
		            JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
		            try {
		                JSONObject response_data = (JSONObject)jsonParser.nextValue();
		                String result=response_data.getString("result");
		                // "message" is read before the result is checked, so a reply without it
		                // throws JSONException and nothing is stored, even when the result is a
		                // success.
		                String message=response_data.getString("message");
		                if(result.equals("0")){
		                	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		                	
		                }else{
		                	Constant.user.setIsacceptsms(isacceptsms);
		                	adapter.notifyDataSetChanged();
		                	if(isacceptsms.equals("0")){
			                	Toast.makeText(getApplicationContext(), "关闭成功", Toast.LENGTH_SHORT).show();
		                		}else{
		                		Toast.makeText(getApplicationContext(), "开通成功", Toast.LENGTH_SHORT).show();	
		                	}
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
				}
			}};
}
