/*
 * Registration screen. It validates the username, password, confirmation, phone number, SMS code
 * and agreement checkbox, then posts the trimmed fields, with the password MD5-hashed, through
 * FunctionSource.PostData2. sendCode generates a random code, keeps it in
 * Constant.currentsmsvalidatecode and texts it to the phone, and the code the user types is
 * compared locally with that value before anything is posted. A single handler receives the SMS
 * outcome, the once-per-second resend countdown ticks, and the server's network error or reply. A
 * focus listener recolors each field's underline and shows toasts for invalid input as the user
 * moves between fields.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Register extends Activity implements View.OnClickListener{
	private ImageView isread;
	private TextView protocolone;
	private Button register;
	private Resources res;
	private TextView title;
	private TextView sendcode;
	private EditText username;
	private EditText passwd;
	private EditText phonenumber;
	private EditText confirmpasswd;
	private EditText code;
	private View lineone;
	private View linetwo;
	private View linethree;
	private View linefour;
	private View linefive;
	private CustomProgressDialog progressDialog;
	/**
	 * Seconds left before a new code may be requested; set to 60 on each send and decremented by
	 * message 120.
	 */
	private int count;


	/**
	 * Message codes handled here: SMS_SUCCESS and SMS_FAILURE from sendSms, 120 for the
	 * self-posted countdown tick, and NETWORK_ERROR and 200 from PostData2.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.SMS_SUCCESS) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.smshavesend),Toast.LENGTH_SHORT).show();
			}else if(msg.what==Constant.SMS_FAILURE){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.smssendfailure),Toast.LENGTH_SHORT).show();
			}else if(msg.what==120){
				
				// Trace: the click sets count to 60 and shows "60秒". Each tick then shows 59, 58
				// and so on down to 0. The tick after that finds count at 0 and restores the
				// label, about 61 seconds after the click.
				if(count>0){
					count--;
					sendcode.setText(count+"秒");
					handler.sendEmptyMessageDelayed(120, 1000);
				}
				else
				{
					// Clears any tick still queued so the countdown cannot restart itself.
					handler.removeMessages(120);
					sendcode.setText("获取验证码");
				}
			}
			else if(msg.what==Constant.NETWORK_ERROR){
				if (progressDialog != null)
					progressDialog.cancel();
				// Re-enables the button that the submit handler disabled, so the user can retry.
				register.setClickable(true);
				Toast.makeText(getApplicationContext(),
						"服务器异常",Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 200) {
				
				if (progressDialog != null)
					progressDialog.cancel();
				register.setClickable(true);
				
				String ret_json = msg.obj.toString();
				Log.v("register",ret_json);
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject o = (JSONObject) jsonParser.nextValue();

					// Result "0" means a server error, "2" a taken username and "3" a taken phone
					// number. Any other value counts as success and closes the screen.
					String result = o.getString("result");
					Log.v("register","result:"+result);
					if(result.equals("0")){
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
					}else if(result.equals("2")){
						Log.v("register","userexisted");
						Toast.makeText(getApplicationContext(),res.getString(R.string.usernamehasregister), Toast.LENGTH_SHORT).show();
					}else if(result.equals("3")){
						Toast.makeText(getApplicationContext(),res.getString(R.string.phonenumberhasregister), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getApplicationContext(),res.getString(R.string.registersuccess), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception ex) {

				}
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initview();
	}
	
	private void initview(){

		// res must be assigned before any view listener or handler branch reads strings or colors
		// from it.
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.register));
		register = (Button) findViewById(R.id.registerbtn);
		register.setOnClickListener(this);
		protocolone = (TextView) findViewById(R.id.protocolone);
		protocolone.setOnClickListener(this);
		sendcode= (TextView) findViewById(R.id.sendcode);
		sendcode.setOnClickListener(this);
		// The agreement checkbox keeps its state in the drawable level: 0 means not agreed and 1
		// means agreed. The submit check reads the same level.
		isread = (ImageView) findViewById(R.id.checkbox);
		isread.setOnClickListener(this);
		lineone = findViewById(R.id.lineone);
		linetwo = findViewById(R.id.linetwo);
		linethree = findViewById(R.id.linethree);
		linefour = findViewById(R.id.linefour);
		linefive = findViewById(R.id.linefive);
		username = (EditText) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.passwd);
		confirmpasswd = (EditText) findViewById(R.id.confirmpasswd);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		code = (EditText) findViewById(R.id.code);
		MyFocusListener myfocuslistener = new MyFocusListener();
		username.setOnFocusChangeListener(myfocuslistener);
		passwd.setOnFocusChangeListener(myfocuslistener);
		confirmpasswd.setOnFocusChangeListener(myfocuslistener);
		phonenumber.setOnFocusChangeListener(myfocuslistener);
		code.setOnFocusChangeListener(myfocuslistener);
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		
		case R.id.checkbox:{
			if(isread.getDrawable().getLevel()==0)
			{
			isread.getDrawable().setLevel(1);
			}
			else{
				isread.getDrawable().setLevel(0);
			}
			
			break;
		}
		case R.id.protocolone: {
			intent = new Intent(this, BaseWebViewActivity.class);
			intent.putExtra("url", "static/ServiceHtml/dealArt1.html");
			intent.putExtra("index", "useintroduct");
			startActivity(intent);

			break;
		}
		case R.id.sendcode:
			{
				// Sending is allowed only while the label shows the idle text, so taps during the
				// countdown do nothing.
				if(sendcode.getText().toString().equals(res.getString(R.string.sendcode)))
				{
					if(FunctionSource.isMobNum(phonenumber.getText().toString().trim())){
						sendCode();
						// The countdown starts only after sendCode has stored a new code.
						count=60;
						sendcode.setText(count+"秒");
						handler.sendEmptyMessageDelayed(120, 1000);
					}else{
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.phonenumbernotvalid),Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			}
			
			
		case R.id.registerbtn:
		{
			// The button is disabled while the form is checked. Each failed check re-enables it
			// before break, so it stays disabled only after a request is posted, until the handler
			// gets NETWORK_ERROR or 200.
			register.setClickable(false);
			if(username.getText()==null||username.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.usernamecantempty),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
			
				break;
				}
			if(passwd.getText()==null||passwd.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.passwdcantempty),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;
				}
			// Accepts 6 to 18 characters inclusive, so a 5-character password is rejected and an
			// 18-character one passes.
			if(!passwd.getText().toString().equals("")&&(passwd.getText().toString().length()<6||passwd.getText().toString().length()>18)){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.passwdcantempty),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;	
			}
			if(confirmpasswd.getText()==null||confirmpasswd.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.confirmpasswdcantempty),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;
				}
			if(!passwd.getText().toString().equals(confirmpasswd.getText().toString())){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.passwdisnotmatch),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;
			}
			if(phonenumber.getText().toString().equals("")||!FunctionSource.isMobNum(phonenumber.getText().toString().trim())){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.phonenumbernotvalid),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;				
			}
			if(code.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(),
						"验证码不能为空",Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;	
			}else{
				// The trimmed input must equal the last generated code as text; for example,
				// 483920 must be typed as "483920".
				if(!code.getText().toString().trim().equals(Constant.currentsmsvalidatecode+"")){
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.validatecodecantempty),Toast.LENGTH_SHORT).show();
					register.setClickable(true);
					break;	
				}
				
			}
			// Level 0 means the agreement box was never ticked.
			if(isread.getDrawable().getLevel()==0){
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.pleasereadprotocol),Toast.LENGTH_SHORT).show();
				register.setClickable(true);
				break;
				}
			
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.show();
			List<Para> paras = new ArrayList<Para>();
			
			String[] keys = { "username","password","phone" };
			// Username and phone are sent trimmed, and the password is sent as the MD5 hash of its
			// trimmed text.
			String[] values = { username.getText().toString().trim(),FunctionSource.getMD5Code(passwd.getText().toString().trim()),phonenumber.getText().toString().trim()};
			// setParas pairs keys and values by position, so both arrays must keep the same order
			// and length. Its result replaces the empty list created above.
			paras = FunctionSource.setParas(keys, values);
			Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
			FunctionSource.PostData2("http://travel.example:8000/android/register/",
					paras, handler);
			break;
		}
		default:break;
		}
	}
	private void sendCode(){
		 // six-digit code in 100000..999999
		 Constant.currentsmsvalidatecode = 100000 + new SecureRandom().nextInt(900000);

		// The handler passed here owns the SMS_SUCCESS and SMS_FAILURE branches that show the send
		// result.
		FunctionSource.sendSms(
				phonenumber.getText().toString().trim(),
				"尊敬的客户:您本次注册的验证码为" + Constant.currentsmsvalidatecode + "，请于5分钟内输入",
				handler);
	}
	/**
	 * Gaining focus highlights the field's underline and losing it restores the divider color. On
	 * blur the username, password, confirmation and code fields also toast a validation message;
	 * the phone field is only recolored.
	 */
	private class MyFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.username: {
				if (hasFocus) {
					lineone.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				} else {
					lineone.setBackgroundColor(res
							.getColor(R.color.listdividerline));
					if (username.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.usernamecantempty),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case R.id.passwd: {
				if (hasFocus) {
					linetwo.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				} else {
					linetwo.setBackgroundColor(res
							.getColor(R.color.listdividerline));
					if (passwd.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.passwdcantempty),
								Toast.LENGTH_SHORT).show();

					}else if(passwd.getText().toString().length()<6||passwd.getText().toString().length()>18){
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.passwdnotvalid),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case R.id.confirmpasswd: {
				if (hasFocus) {
					linethree.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				} else {
					linethree.setBackgroundColor(res
							.getColor(R.color.listdividerline));
					if (!confirmpasswd.getText().toString()
							.equals(passwd.getText().toString())) {
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.passwdisnotmatch),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case R.id.phonenumber:{
				if (hasFocus) {
					linefour.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				}else
				{
					linefour.setBackgroundColor(res
							.getColor(R.color.listdividerline));
				}
				break;
			}
			case R.id.code:{
				if (hasFocus) {
					linefive.setBackgroundColor(res
							.getColor(R.color.toplayoutbg));
				}else
				{
					linefive.setBackgroundColor(res
							.getColor(R.color.listdividerline));
					if (code.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								"验证码不能为空",
								Toast.LENGTH_SHORT).show();
						
					}
					else{
						if(!code.getText().toString().equals(Constant.currentsmsvalidatecode+""))
						{
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.validatecodecantempty),Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				break;
			}

			default:
				break;
			}
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can track when this screen is
		// active.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
