/*
 * Changes the login password from three fields: old password, new password and confirmation. A
 * shared focus listener checks each field as it loses focus and shows a toast, and the submit
 * handler repeats the same three checks in order before posting the user id and the MD5 of the new
 * password. myhandler then reads the JSON reply; on success it updates the cached hash on
 * Constant.user, clears saved login history and reopens the home tab screen.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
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

public class MyInformationSetPwdActivity extends Activity implements
		View.OnClickListener {
	private EditText oldpasswd, newpasswd, confirpasswd;
	private Button btnSubmit;
	private TextView tvTitle;
	private CustomProgressDialog progressdialog;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information_modify_pwd);
		init();
	}

	private void init() {
		res = getResources();
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(R.string.str_my_information_editPwd);
		oldpasswd = (EditText) findViewById(R.id.oldpasswd);
		newpasswd = (EditText) findViewById(R.id.newpasswd);
		confirpasswd = (EditText) findViewById(R.id.confirmnewpasswd);

		// Only warns: none of these checks blocks typing or submission, which is why onClick
		// repeats them.
		View.OnFocusChangeListener focuslistener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.oldpasswd:
					if (!hasFocus) {
						// The old password is checked locally by hashing the trimmed text and
						// comparing it with the hash cached in Constant.user.passwd.
						if (!FunctionSource.getMD5Code(
								oldpasswd.getText().toString().trim()).equals(
								Constant.user.passwd)) {
							Toast.makeText(getApplicationContext(),
									"原密码输入错误", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.newpasswd:
					if (!hasFocus) {
						// The new password must be 6 to 18 characters long after trimming.
						if (newpasswd.getText().toString().trim().length() < 6
								|| newpasswd.getText().toString().trim()
										.length() > 18) {
							Toast.makeText(getApplicationContext(),
									res.getString(R.string.passwdnotvalid),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.confirmnewpasswd:
					if (!hasFocus) {
						if (!newpasswd.getText().toString()
								.equals(confirpasswd.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									res.getString(R.string.passwdisnotmatch),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		};
		oldpasswd.setOnFocusChangeListener(focuslistener);
		newpasswd.setOnFocusChangeListener(focuslistener);
		confirpasswd.setOnFocusChangeListener(focuslistener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit: {
			// The checks run in a fixed order and stop at the first failure, so each press shows
			// at most one toast.
			if (!FunctionSource.getMD5Code(
					oldpasswd.getText().toString().trim()).equals(
					Constant.user.passwd)) {
				Toast.makeText(getApplicationContext(), "原密码输入错误",
						Toast.LENGTH_SHORT).show();
			} else if (newpasswd.getText().toString().trim().length() < 6
					|| newpasswd.getText().toString().trim().length() > 18) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.passwdnotvalid),
						Toast.LENGTH_SHORT).show();
			} else {
				// Compares the untrimmed text while the length check trims, so "abc123 " and
				// "abc123" count as a mismatch.
				if (!newpasswd.getText().toString()
						.equals(confirpasswd.getText().toString())) {
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.passwdisnotmatch),
							Toast.LENGTH_SHORT).show();
				} else {
					String[] keys = { "userid", "newpassword" };
					String[] values = {
							Constant.user.getUserid(),
							FunctionSource.getMD5Code(newpasswd.getText()
									.toString().trim()) };
					List<Para> paras = new ArrayList<Para>();
					paras = FunctionSource.setParas(keys, values);
					progressdialog = CustomProgressDialog.createDialog(this);
					progressdialog.show();
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					// The result comes back asynchronously through myhandler.
					FunctionSource.PostData2(
							"http://api.example:8000/android/changepasswd/", paras, myhandler);
				}
			}
			break;
		}
		}
	}

	public void back(View v) {
		Intent i = new Intent(MyInformationSetPwdActivity.this,
				MyInformationActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Runs on the main thread; NETWORK_ERROR messages carry the error text in obj, and any other
	 * message carries a JSON reply with result and message fields.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				Log.v("changepass", msg.obj.toString());
				try {
					if (progressdialog != null) {
						progressdialog.cancel();
					}
					
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// A result of "0" only shows the message and leaves the form filled so it can
					// be corrected; any other value is success.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						// Caches the hash of the trimmed new password so later local comparisons
						// against Constant.user.passwd use the new value.
						Constant.user.setPasswd(FunctionSource
								.getMD5Code(newpasswd.getText().toString()
										.trim()));
						// Clears the stored login history through FunctionSource before leaving
						// this screen.
						FunctionSource.clearLoginHistory(getApplicationContext());
						Intent intent = new Intent(getApplicationContext(),
								HomeTabActivity.class);
						// Passes the text of R.string.my as the tag extra to the home tab screen.
						startActivity(intent.putExtra("tag",
								res.getString(R.string.my)));
						finish();
					}
				} catch (JSONException e) {
					// A malformed reply shows the exception text; the dialog was already cancelled
					// at the top of the try block.
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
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
}
