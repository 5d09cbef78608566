/*
 * Resets a user's password after SMS verification. The phone number and user id arrive as intent
 * extras. Tapping the resend link creates a six-digit code, stores it in the shared
 * Constant.currentsmsvalidatecode, texts it through FunctionSource.sendSms and starts a countdown
 * on the same handler. Saving compares the typed code with that stored value, then posts the user
 * id with the hashed new password. The handler tells apart SMS results, countdown ticks, network
 * errors and the server's JSON reply.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FindPwdSetPasswordActivity extends Activity implements
		View.OnClickListener {
	private EditText validcode;
	private EditText passwd;
	private Button btnSave;
	private TextView tvTitle;
	private TextView alarm;
	private EditText confirpasswd;
	private String phone;
	private String userid;
	private TextView tvReSendCode;
	/**
	 * The link's plain label. The resend click only acts while the link text equals it.
	 */
	private String strSendCode;
	/**
	 * Seconds left in the resend countdown. It is set to 60 on resend and lowered once per second
	 * by handler message 120.
	 */
	private int count;

	CustomProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		init();

	}

	private void init() {
		phone = getIntent().getStringExtra("phone");
		userid = getIntent().getStringExtra("userid");
		progressdialog = CustomProgressDialog.createDialog(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		validcode = (EditText) findViewById(R.id.valicode);
		passwd = (EditText) findViewById(R.id.passwd);
		confirpasswd = (EditText) findViewById(R.id.confirpasswd);
		alarm = (TextView) findViewById(R.id.alarm);
		// String concatenation turns a missing phone extra into the text "null" here.
		alarm.setText(getResources().getString(
				R.string.str_activity_set_new_pwd_sendMeg)
				+ phone);
		btnSave = (Button) findViewById(R.id.btnSave);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvReSendCode = (TextView) findViewById(R.id.tvReSendCode);
		strSendCode = getResources().getString(
				R.string.str_activity_set_new_pwd_noGetCode);
		tvReSendCode.setText(Html.fromHtml("<u>" + strSendCode + "</u>"));
		tvReSendCode.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		tvTitle.setText(R.string.str_activity_set_new_pwd_title);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSave:
			// The checks run in order: empty code, then a code that differs from the last
			// generated one, then a password mismatch. A request goes out only when all three
			// pass. The code is compared as text, so typing "123456" matches the int 123456.
			if (validcode.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!validcode.getText().toString()
					.equals(Constant.currentsmsvalidatecode + "")) {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			} else if (!passwd.getText().toString()
					.equals(confirpasswd.getText().toString())) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();

			} else {

				List<Para> paras = new ArrayList<Para>();
				String key[] = { "userid", "newpassword" };
				// Only the confirmation field is hashed; at this point it equals the password
				// field.
				String value[] = {
						userid,
						FunctionSource.getMD5Code(confirpasswd.getText()
								.toString()) };
				paras = FunctionSource.setParas(key, value);
				progressdialog.show();
				Constant.VersionName = FunctionSource.getversionName(this
						.getApplicationContext());
				// The reply comes back through handler, not as a return value. The progress dialog
				// stays up until the handler cancels it.
				FunctionSource
						.PostData2(
								"http://app.service.example:8000/android/findbackpasswd/",
								paras, handler);

			}
			break;
		case R.id.tvReSendCode:
			// During the countdown the link reads like "59秒", which no longer equals the label, so
			// clicks are ignored.
			if (tvReSendCode.getText().toString().equals(strSendCode)) {
				// 生成六位随机验证码
				Constant.currentsmsvalidatecode = new SecureRandom().nextInt(900000) + 100000;
				FunctionSource
						.sendSms(
								phone,
								"尊敬的客户:您本次申请找回密码验证码为"
										+ Constant.currentsmsvalidatecode + "，请于5分钟内输入",
								handler);
				count = 60;
				tvReSendCode.setText(count + "秒");
				// Message 120 drives the countdown; the first tick comes one second after the
				// resend.
				handler.sendEmptyMessageDelayed(120, 1000);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns to FindBackPasswd and finishes this screen.
	 */
	public void back(View v) {
		Intent i = new Intent(this, FindBackPasswd.class);
		startActivity(i);
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.SMS_SUCCESS) {
				Toast.makeText(
						getApplicationContext(),
						FindPwdSetPasswordActivity.this.getResources()
								.getString(R.string.smshavesend),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == Constant.SMS_FAILURE) {
				Toast.makeText(
						getApplicationContext(),
						FindPwdSetPasswordActivity.this.getResources()
								.getString(R.string.smssendfailure),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 120) {

				// Starting from 60, the ticks show 59 down to 0 and each one schedules the next.
				// The tick that finds count already at 0 restores the underlined label, so the
				// link stays inactive for about 61 seconds.
				if (count > 0) {
					count--;
					tvReSendCode.setText(count + "秒");
					handler.sendEmptyMessageDelayed(120, 1000);
				} else {
					handler.removeMessages(120);
					tvReSendCode.setText(Html.fromHtml("<u>" + strSendCode
							+ "</u>"));
				}

			} else if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
			} else {
				// Any other message code is taken as the server's reply to the password post, with
				// the JSON text in msg.obj.
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				JSONObject response_data;
				String result;
				String message;
				try {
					response_data = (JSONObject) jsonParser.nextValue();
					result = response_data.getString("result");
					message = response_data.getString("message");
					// Result "0" shows the server message and keeps the screen open for another
					// try. Any other result shows the message and closes the screen.
					if (result.equals("0")) {
						Toast.makeText(FindPwdSetPasswordActivity.this,
								message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPwdSetPasswordActivity.this,
								message, Toast.LENGTH_SHORT).show();
						FindPwdSetPasswordActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page to the Umeng analytics agent; it is paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
