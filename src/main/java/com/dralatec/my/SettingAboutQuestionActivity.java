/*
 * Screen for sending free text to the server in one of two modes chosen by the "index" extra: 100
 * posts a correction tied to the user's plate number, and any other value posts general feedback.
 * onCreate wires the views and registers the activity as its own TextWatcher, so onTextChanged can
 * cap the input at 200 characters and show how many remain. onClick checks the text and posts it.
 * submitHandler closes the progress dialog and reads the JSON reply, and closes the screen only
 * when the result is not "0".
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

/**
 * 设置中的关于和疑问界面的类
 */
public class SettingAboutQuestionActivity extends Activity implements
		TextWatcher, View.OnClickListener {
	private EditText edtCommand;
	private TextView tvCount;
	private TextView submit;
	private TextView tvTitle;
	private String countPrefix;
	private String countSuffix;
	private Resources res;
	/**
	 * Mode read from the "index" extra; 100 selects correction mode, and -1 means the extra was
	 * absent.
	 */
	private int index;
	/**
	 * Used only in correction mode, where it becomes the input hint.
	 */
	private String currentlocation;
	CustomProgressDialog progressdialog;
	/**
	 * Receives the reply of either submit request; both branches cancel the progress dialog first,
	 * and on success msg.obj is parsed as a JSON object with "result" and "message".
	 */
	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.NETWORK_ERROR) {
				if (progressdialog != null) {
					progressdialog.cancel();
				}

			} else {

				if (progressdialog != null) {
					progressdialog.cancel();
				}
				JSONTokener jsonparse = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonparse
							.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// Result "0" keeps the screen open with the text still in place so the user
					// can retry; any other result shows the server message and closes the screen.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {

					// A malformed reply is only logged; the dialog was already cancelled above.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about_question);
		progressdialog = CustomProgressDialog.createDialog(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		res = getResources();

		edtCommand = (EditText) findViewById(R.id.edtUserCommand);
		tvCount = (TextView) findViewById(R.id.tvWordCount);

		Intent intent = getIntent();
		// Defaults to -1, so a caller that omits the extra gets feedback mode.
		index = intent.getIntExtra("index", -1);
		currentlocation = intent.getStringExtra("currentlocation");

		if (index == 100) {
			tvTitle.setText("纠错");
			edtCommand.setHint(currentlocation);
		} else {
			tvTitle.setText(res.getString(R.string.str_my_setting_question));
		}
		// The counter text is built as prefix + remaining count + suffix in onTextChanged.
		countPrefix = res.getString(R.string.str_my_setting_question_Count1);
		countSuffix = res.getString(R.string.str_my_setting_question_Count3);
		// Registered last so the prefix and suffix strings exist before the first callback.
		edtCommand.addTextChangedListener(this);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 未改变时
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * 控制输入字数计数
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = edtCommand.getText();
		// Over the limit: for example, pasting 205 characters with the cursor at the end keeps the
		// first 200, and the cursor at 205 is clamped to 200 so setSelection stays in range.
		if (editable.length() > 200) {
			tvCount.setText(countPrefix + "0" + countSuffix);
			int selEndIndex = Selection.getSelectionEnd(editable);
			String newStr = editable.toString().substring(0, 200);
			// setText re-enters this watcher; with 200 characters that nested call takes the else
			// branch, which also shows 0 remaining.
			edtCommand.setText(newStr);
			// setText replaced the text, so the Editable is fetched again before the cursor is
			// restored.
			editable = edtCommand.getText();
			int newLen = editable.length();
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			Selection.setSelection(editable, selEndIndex);
		} else {
			// Remaining count; for example, 150 characters typed gives 50.
			tvCount.setText(countPrefix + (200 - editable.length()) + countSuffix);
		}
	}

	/**
	 * 输入改变时
	 */
	@Override
	public void afterTextChanged(Editable s) {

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Empty text only shows a toast and sends nothing.
			if (edtCommand.getText().toString().length() > 0) {
				if (index == 100) {
					// Correction request: user id, the plate number of Constant.usercar, and the
					// typed text.
					List<Para> paras = new ArrayList<Para>();
					paras.add(new Para("userid", Constant.user.getUserid()));
					paras.add(new Para("platenumber", Constant.usercar
							.getPlatenumber()));
					paras.add(new Para("content", edtCommand.getText()
							.toString()));
					progressdialog.show();
					// Refreshes Constant.VersionName from the app context before posting; only the
					// correction path does this here.
					Constant.VersionName = FunctionSource
							.getversionName(getApplicationContext());
					FunctionSource
							.PostData2("http://api.service.example:8000/android/submitmistake/",
									paras, submitHandler);
				} else {

					// Feedback request: the keys and values are given in matching order to
					// FunctionSource.setParas.
					List<Para> paras = new ArrayList<Para>();
					String[] keys = { "userid", "content" };
					String[] values = { Constant.user.getUserid(),
							edtCommand.getText().toString() };
					paras = FunctionSource.setParas(keys, values);
					progressdialog.show();
					FunctionSource.PostData2(
							"http://api.service.example:8000/android/userfeedback/", paras, submitHandler);
				}
			} else {
				Toast.makeText(getApplicationContext(), "输入内容不能为空",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}
}
