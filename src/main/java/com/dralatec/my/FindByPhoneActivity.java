/*
 * Recovers a password by phone. The number is checked with the server, a six-digit code is
 * generated on the device and sent by SMS. When sending succeeds, FindPwdSetPasswordActivity opens
 * with the number, the user id and the TAG received from the launcher. One Handler receives both
 * the check reply and the SMS outcome and tells them apart by msg.what. The generated code is kept
 * in the shared Constant.currentsmsvalidatecode, where other screens read it.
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

/**
 * @category 通过手机找回密码页面
 *
 * */
public class FindByPhoneActivity extends Activity {
	
	private Button btnNext;
	private EditText phonenumber;
	/**
	 * Holds the TAG extra from the launching intent ("all" when opened from FindBackPasswd) and is
	 * passed on unchanged.
	 */
	private String strTag;
	CustomProgressDialog progressdialog;
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_by_phone);
		
		strTag = getIntent().getStringExtra("TAG");
		
		btnNext = (Button)findViewById(R.id.btnNext);
		phonenumber = (EditText)findViewById(R.id.phonenumber);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(FunctionSource.isMobNum(phonenumber.getText().toString().trim())){
				
					List<Para> paras = new ArrayList<Para>();
					
					paras.add(new Para("phone", phonenumber.getText().toString().trim()));
					progressdialog = CustomProgressDialog.createDialog(FindByPhoneActivity.this);
					progressdialog.show();
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.service.example:8000/android/checkphoneoremail/", paras, handler);
					// Re-enabled as soon as any message reaches handler.
					btnNext.setClickable(false);
					
				}else{
					
					Toast.makeText(getApplicationContext(), "您输入的手机号不合法", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btnNext.setClickable(true);//可点击
			// SMS_SUCCESS, SMS_FAILURE and NETWORK_ERROR are checked first; any other what is
			// taken to be the server's JSON reply to the number check.
			if (msg.what == Constant.SMS_SUCCESS) {
				/*发送成功*/
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.smshavesend), Toast.LENGTH_SHORT).show();
				Intent i = new Intent(FindByPhoneActivity.this, FindPwdSetPasswordActivity.class);
				i.putExtra("TAG", strTag);
				i.putExtra("phone", phonenumber.getText().toString());
				i.putExtra("userid", userid);
				startActivity(i);
				// Finishing removes this screen from the back stack, so returning from the next
				// screen skips it.
				finish();
			}else if(msg.what == Constant.SMS_FAILURE){
				/*短信发送失败*/
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.smssendfailure), Toast.LENGTH_SHORT).show();
			}else if (msg.what == Constant.NETWORK_ERROR) {
				/*网络异常*/
				if (progressdialog != null && progressdialog.isShowing()) {
					/*关闭动画*/
					progressdialog.cancel();
				}
			}else {
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					if (progressdialog != null && progressdialog.isShowing()) {
						/*关闭动画*/
						progressdialog.cancel();
					}
					// Results "0" and "2" show the server's message and stop; other results must
					// include userid, or the JSONException is only printed.
					if (result.equals("0")) {
						Toast.makeText(FindByPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
					}else if (result.equals("2")) {
						Toast.makeText(FindByPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
					}else {
						/*检索用户id*/
						userid = response_data.getString("userid");
						/*生成六位随机数*/
						Constant.currentsmsvalidatecode = 100000 + new SecureRandom().nextInt(900000);
						// For the code stored just above, nextInt(900000) yields 0 to 899999, so
						// the code ranges from 100000 to 999999 and always has six digits. The
						// reply to this send comes back to this same handler.
						FunctionSource.sendSms(phonenumber.getText().toString(), "您的找回密码验证码为:" + Constant.currentsmsvalidatecode, handler);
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
		//友盟统计  
		MobclickAgent.onResume(this);       
	}  
	@Override  
	public void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);
	}


}
