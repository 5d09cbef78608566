/*
 * Guards wallet-password setup behind an SMS code. The resend button puts a six-digit code into
 * the shared Constant.currentsmsvalidatecode, texts it to the user's phone through
 * FunctionSource.sendSms, and starts a countdown driven by handler messages with what 120. Submit
 * compares the trimmed input with that shared code and, on a match, opens
 * MyInformationSetPayActivity with the index forwarded.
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
import com.dralatec.home.OrderDetail;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.security.SecureRandom;

public class MyInformationVerifyActivity extends Activity implements
		View.OnClickListener {
	private EditText edtCode;
	private Button btnReSend, btnSubmit;
	private TextView tvTitle;
	private int count;
	/**
	 * Caller code from the index extra, -1 when absent; it is forwarded on success and picks
	 * back()'s destination.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information_verify);
		init();
	}

	private void init() {
		index = getIntent().getIntExtra("index", -1);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnReSend = (Button) findViewById(R.id.btnReSend);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.toptitle);
		tvTitle.setText(R.string.str_my_information_verifySafe);
		btnSubmit.setOnClickListener(this);
		btnReSend.setOnClickListener(this);
		edtCode = (EditText) findViewById(R.id.edtCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The check is a text comparison, so leading zeros or stray characters never match,
			// and an empty field is rejected first.
			if (!edtCode.getText().toString().trim().equals("")
					&& edtCode.getText().toString().trim()
					.equals(Constant.currentsmsvalidatecode + "")) {
				Intent i = new Intent(MyInformationVerifyActivity.this,
						MyInformationSetPayActivity.class);
				i.putExtra("index", index);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "验证码错误",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnReSend:
			// 重新发送
			if (btnReSend.getText().toString().equals("获取验证码")) {
				// six-digit code in the range 100000..999999
				Constant.currentsmsvalidatecode = new SecureRandom().nextInt(900000) + 100000;
				FunctionSource.sendSms(
						Constant.user.getUserphone(),
						"尊敬的客户：您本次设置钱包密码的验证码为"
								+ Constant.currentsmsvalidatecode + "，请于5分钟内输入",
						handler);
				// 设置按钮 临时失效
				count = 60;
				btnReSend.setText(count + "秒");
				// Each tick re-posts itself, so starting from 60 the label shows 0秒 after 60 ticks
				// and is restored on the 61st.
				handler.sendEmptyMessageDelayed(120, 1000);
			}
			break;
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// 120: one-second countdown tick for the resend button
			if (what == 120) {
				if (count > 0) {
					count--;
					btnReSend.setText(count + "秒");
					handler.sendEmptyMessageDelayed(120,
							1000);
				} else {
					btnReSend.setText("获取验证码");
					handler.removeMessages(120);
				}

			} else if (what == Constant.SMS_SUCCESS) {

			}
		}
	};

	public void back(View v) {
		Intent i = null;
		// Index 9 returns to the home tabs' my tab, clearing activities above it; 135 reuses an
		// existing order screen; any other value, including -1, goes to MyInformationActivity.
		if(index==9){
			i = new Intent(MyInformationVerifyActivity.this,HomeTabActivity.class);
			i.putExtra("tag", getResources().getString(R.string.my));
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(index==150){
			i = new Intent(MyInformationVerifyActivity.this,OrderDetail.class);
		}else if(index==135){
			i = new Intent(MyInformationVerifyActivity.this,PayOrderOfProduct.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}else{
			i = new Intent(MyInformationVerifyActivity.this,MyInformationActivity.class);
		}
		if(i!=null) startActivity(i);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; onResume and onPause are paired so each visit counts.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
