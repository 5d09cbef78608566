/*
 * Final email-recovery step: the user enters the emailed code and a new password twice. Once the
 * code and both passwords pass the local checks, the user id and the FunctionSource.getMD5Code
 * value of the password are posted to the reset endpoint. The code can be requested again through
 * tvReSendCode, whose label text doubles as its state. One Handler serves both the resend reply
 * and the reset reply; on a reset result other than "0" it opens HomeTabActivity and finishes.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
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

/**
 * @category 通过邮箱找回密码，通过邮箱找回密码一个页面完成
 * 
 * */

public class FindPwdSetEmailPwdActivity extends Activity implements
		View.OnClickListener {
	private EditText validatecode, passwd, confirmpasswd;
	private TextView tvTitle, tvReSendCode, alarmtext;
	private Button btnSave;
	/**
	 * Both values come from the intent built by FindByEmailActivity; userid is sent with the
	 * reset, and email is used for resending.
	 */
	private String email, userid;
	private String strSendCode;
	CustomProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_email_pwd);

		init();
	}

	private void init() {
		// The dialog is created once here and reused by every reset attempt.
		progressdialog = CustomProgressDialog.createDialog(this);
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		userid = intent.getStringExtra("userid");

		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		alarmtext = (TextView) findViewById(R.id.alarmtext);
		alarmtext.setText("验证码已发送至您的邮箱:" + email);
		btnSave = (Button) findViewById(R.id.btnSave);

		tvTitle = (TextView) this.findViewById(R.id.toptitle);
		tvReSendCode = (TextView) this.findViewById(R.id.tvReSendCode);

		validatecode = (EditText) this.findViewById(R.id.validatecode);
		passwd = (EditText) this.findViewById(R.id.passwd);
		confirmpasswd = (EditText) this.findViewById(R.id.confirmpasswd);

		tvReSendCode.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tvTitle.setText(R.string.str_activity_set_new_pwd_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvReSendCode:
			// 设置重新发送验证码
			if (tvReSendCode.getText().toString().equals(getResources().getString(R.string.str_activity_set_new_pwd_noGetCode))) {
				FunctionSource.sendCodeByEmail(email, handler);
				tvReSendCode.setText("验证码正在发送");
			}
			break;
		case R.id.btnSave:
				if (validatecode.getText().toString().equals("")) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!isCodeCorrect(validatecode.getText().toString())) {
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
				} else if (!passwd.getText().toString().equals(confirmpasswd.getText().toString())) {
					Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					List<Para> paras = new ArrayList<Para>();
					String[] keys = { "userid", "newpassword" };
					String[] values = { userid,
							FunctionSource.getMD5Code(confirmpasswd.getText().toString()) };
					paras = FunctionSource.setParas(keys, values);
					progressdialog.show();
					// 重置密码
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.service.example:8000/android/findbackpasswd/", paras, handler);
				}
			break;
		}

	}

	// 非数字输入视为验证码错误
	private boolean isCodeCorrect(String code) {
		try {
			// Compares the parsed input with the shared Constant.currentsmsvalidatecode. Leading
			// zeros are ignored, so "0123456" matches 123456, and an out-of-int-range entry such
			// as "9999999999" throws and also counts as wrong.
			return Constant.currentsmsvalidatecode == Integer.parseInt(code);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies are sorted by msg.obj text first: "100", "101" and "-1" are resend outcomes.
			// Anything else goes to the network-error or JSON branch, which is where the reset
			// reply lands, and only that branch closes the progress dialog.
			if (msg.obj.toString().equals("100")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.smshavesend), Toast.LENGTH_SHORT)
						.show();
				tvReSendCode.setText("验证码已发送");
			} else if (msg.obj.toString().equals("101")) {
				Toast.makeText(getApplicationContext(), "邮箱不存在", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.obj.toString().equals("-1")) {
				tvReSendCode.setText(getResources().getString(R.string.str_activity_set_new_pwd_noGetCode));
				Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (msg.what == Constant.NETWORK_ERROR) {
					/* 网络异常 */
					if (progressdialog != null) {
						/* 关闭动画 */
						progressdialog.cancel();
					}
				} else {
					/* 网络正常 */
					if (progressdialog != null) {
						/* 关闭动画 */
						progressdialog.cancel();
					}
					JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
					try {
						JSONObject response_data = (JSONObject) jsonParser
								.nextValue();
						String result = response_data.getString("result");
						String message = response_data.getString("message");
						// Result "0" shows the server's message and keeps the form open for
						// another try; any other result is taken as success.
						if (result.equals("0")) {
							Toast.makeText(FindPwdSetEmailPwdActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPwdSetEmailPwdActivity.this, message,
									Toast.LENGTH_SHORT).show();
							// 进入主页面带上tag标签
							Intent intent = new Intent(FindPwdSetEmailPwdActivity.this,
									HomeTabActivity.class);
							intent.putExtra("tag", getResources().getString(R.string.my));
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	/**
	 * 返回
	 */
	public void back(View v) {
		// Goes back by starting a fresh FindBackPasswd, which opens on the phone tab, and
		// finishing this screen.
		Intent i=new Intent(this,FindBackPasswd.class);
		startActivity(i);
		this.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each onResume report to MobclickAgent is matched by this onPause report.
		MobclickAgent.onPause(this);
	}
}
