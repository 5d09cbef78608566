/*
 * Shows the logged-in user's profile from Constant.user in fields that start disabled, with the
 * phone number masked. The submit button toggles between edit and save. The first press enables
 * the editable fields. The second validates email and ID number, locks the fields again and posts
 * all values, and on success myhandler copies them into Constant.user and returns to the home tab.
 * The ID number lives in s_card, kept current by a text watcher, and that value is what gets
 * validated and sent. Three labels open screens for changing the phone, login password or pay
 * password.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dralatec.tools.IDCard;
import com.dralatec.tools.Para;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyInformationActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private EditText edtNickName, edtRealName, edtEmail, edtIdCard,
			edtAddress, edtAddInf, edtPhone;
	private EditText[] edts;
	private Button btnSubmit;
	private String s_username, s_name, s_card, s_email, s_address, s_note,
			s_phone;
	/**
	 * True while the fields are read-only; each submit press that passes validation flips it.
	 */
	private boolean locked = true;
	private Resources res;
	private CustomProgressDialog progressdialog;
	private TextView tvEdtPhone, tvEdtPwd, tvUnSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		initView();
	}

	private void initView() {
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvEdtPwd = (TextView) findViewById(R.id.tvEdtPwd);
		tvUnSet = (TextView) findViewById(R.id.tvUnSet);
		tvEdtPhone = (TextView) findViewById(R.id.tvEdtPhone);

		tvTitle.setText(R.string.str_my_information_title);

		s_card = Constant.user.getIdentiynumber();
		Log.v("info", s_card);
		operEditText();

		// Masks an 11-character number by keeping the first three and last four characters, e.g.
		// 12345678901 becomes 123****8901; other lengths are shown as stored.
		if (edtPhone.getText() != null && edtPhone.getText().length() == 11) {
			// 修改手机显示
			String temp = edtPhone.getText().toString().trim();
			temp = temp.substring(0, 3) + "****" + temp.substring(7);
			edtPhone.setText(temp);
		}

		tvEdtPhone.setOnClickListener(this);
		tvEdtPwd.setOnClickListener(this);
		tvUnSet.setOnClickListener(this);
	}

	private void operEditText() {
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtRealName = (EditText) findViewById(R.id.edtRealName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtIdCard = (EditText) findViewById(R.id.edtIdCard);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		edtAddInf = (EditText) findViewById(R.id.edtAddInf);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		// beforeTextChanged briefly stores the old text, but onTextChanged runs after it with the
		// new text, so after each edit s_card holds the field's current content.
		edtIdCard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				s_card = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				s_card = s.toString();
				Log.v("info", "yjc" + s_card);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Nick name and phone are left out, so they stay disabled in both modes.
		edts = new EditText[] { edtRealName, edtEmail, edtIdCard, edtAddress,
				edtAddInf };
		btnSubmit.setOnClickListener(this);
		btnSubmit.setText(R.string.str_my_information_edit);
		lockEditText(edts, true);
		// Runs after the watcher is attached, so filling edtIdCard here also updates s_card.
		setText();
	}

	public void setText() {
		edtNickName.setText(Constant.user.getUsername());
		edtRealName.setText(Constant.user.getName());
		edtEmail.setText(Constant.user.getUsermail());
		String idcard = Constant.user.getIdentiynumber();
		s_card = idcard;
		edtIdCard.setText(idcard);
		edtAddress.setText(Constant.user.getUseraddress());
		edtAddInf.setText(Constant.user.getNote());
		// The full number is set here; initView masks it afterwards.
		edtPhone.setText(Constant.user.getUserphone());
	}

	public void back(View v) {
		Intent i = new Intent(this, HomeTabActivity.class);
		i.putExtra("tag", res.getString(R.string.my));
		startActivity(i);
		finish();
	}

	/**
	 * A true lock disables every field in the array; false enables them all.
	 */
	private void lockEditText(EditText[] edt, boolean lock) {
		if (!lock) {
			for (EditText edit : edt) {
				edit.setEnabled(true);
			}
		} else {
			for (EditText edit : edt) {
				edit.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The phone and pay password screens replace this one, while the password screen keeps it
		// on the back stack.
		case R.id.tvEdtPhone: // 修改手机号
			Intent intent2 = new Intent(this, ChangePhoneNumber.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.tvEdtPwd: // 修改密码
			Intent intent = new Intent(this, MyInformationSetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tvUnSet: // 未设置、修改交易密码
			Intent i = new Intent(this, MyInformationVerifyActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.submit:
			if (locked) {
				locked = false;
				btnSubmit.setText(R.string.str_my_information_save);
				lockEditText(edts, false);
				Log.v("info", s_card);
				edtIdCard.setText(s_card);
			} else {
				// An empty email is accepted; a non-empty one must pass FunctionSource.isEmail
				// after trimming. The ID check treats s_card the same way: it may be empty or must
				// pass IDCard.isIDCard.
				if (edtEmail.getText().toString().equals("")
						|| (FunctionSource.isEmail(edtEmail.getText()
								.toString().trim()))) {
					if (TextUtils.isEmpty(s_card) || IDCard.isIDCard(s_card)) {
						// The fields lock before the request is sent, so a rejected save leaves
						// the screen read-only with the edited text still shown.
						locked = true;
						btnSubmit.setText(R.string.str_my_information_edit);
						lockEditText(edts, true);

						s_username = edtNickName.getText().toString();
						s_name = edtRealName.getText().toString();
						s_email = edtEmail.getText().toString();
						s_address = edtAddress.getText().toString();
						s_note = edtAddInf.getText().toString();
						// The phone comes from Constant.user, not the field, because the field may
						// hold the masked form.
						s_phone = Constant.user.getUserphone();

						progressdialog = CustomProgressDialog
								.createDialog(MyInformationActivity.this);
						progressdialog.show();
						List<Para> paras = new ArrayList<Para>();
						// keys and values pair by position, so both arrays must keep the same
						// order.
						String[] keys = { "username", "name", "email", "card",
								"address", "note", "phone" };
						String[] values = { s_username, s_name, s_email, s_card,
								s_address, s_note, s_phone };
						paras = FunctionSource.setParas(keys, values);
						Constant.VersionName = FunctionSource
								.getversionName(getApplicationContext());
						FunctionSource.PostData2(
								"http://api.example:8000/android/saveuserinfo/", paras, myhandler);

					} else {
						System.out.println(s_card);
						Toast.makeText(getApplicationContext(), "请输入有效的身份证号码",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "邮箱不合法",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 校验身份证号码
	 * 
	 * @param cardNumber
	 * @return
	 */
	private boolean isLegalIDCardNumber(String cardNumber) {
		if (!TextUtils.isEmpty(cardNumber)) {
			if (cardNumber.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
				return true;
			}
		}

		return false;
	}

	Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes on every message; anything other than NETWORK_ERROR is read as a
			// JSON reply.
			if (msg.what == Constant.NETWORK_ERROR) { // no network
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
			} else {
				if (progressdialog != null) {
					progressdialog.cancel();
				}

				String ret_json = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					String result = null;
					String message = null;
					JSONObject response_data = (JSONObject) jsonParser
							.nextValue();
					result = response_data.getString("result");
					message = response_data.getString("message");

					// Result "0" only shows the server message, leaving Constant.user unchanged;
					// other result values do nothing.
					if (result.equals("0")) {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("1")) {
						// Only these five fields are copied back; username and phone in
						// Constant.user are left as they were, even though username was sent.
						Constant.user.setName(s_name);
						Constant.user.setUsermail(s_email);
						Constant.user.setIdentiynumber(s_card);
						Constant.user.setUseraddress(s_address);
						Constant.user.setNote(s_note);
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MyInformationActivity.this,
								HomeTabActivity.class);
						intent.putExtra("tag", getResources().getString(
								R.string.my));
						MyInformationActivity.this.startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					// A reply that is not a JSON object, or that lacks result or message, is only
					// logged, with no message to the user.
					Log.v("yuan", "e.print:" + e.toString());
				}

			}
		}
	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Chosen on every resume: an empty stored pay password gives the not-set label, any other
		// value the change label.
		if (Constant.user.getPaypasswd().equals("")) {
			tvUnSet.setText("未设置");
		} else {
			tvUnSet.setText("修改");
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
