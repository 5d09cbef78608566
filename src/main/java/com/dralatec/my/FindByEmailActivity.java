/*
 * Takes an email address and checks it with the server. If the server accepts it, asks for a reset
 * code to be emailed, then opens FindPwdSetEmailPwdActivity with the address and the returned user
 * id. The click listener validates the input locally, posts it and disables the button. myhandler
 * parses the JSON reply and, on acceptance, starts the email send, whose outcome arrives at
 * handler. Both handlers re-enable the button and close the progress dialog.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @category 通过邮箱找回密码页面
 * 
 * */

public class FindByEmailActivity extends Activity {

	private EditText email;
	private Button btnSend;
	CustomProgressDialog progressdialog;
	/**
	 * Filled from the check reply in myhandler and read by handler when it forwards the id to the
	 * next screen.
	 */
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_by_email);
		
		btnSend = (Button)findViewById(R.id.btnSend);
		email = (EditText)findViewById(R.id.email);
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty or whitespace-only address is rejected before the format check; the
				// trimmed text is what gets validated and posted.
				if (email.getText().toString().trim().equals("")) {
					Toast.makeText(FindByEmailActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				}else if (FunctionSource.isEmail(email.getText().toString().trim())) {
				
					List<Para> paras = new ArrayList<Para>();
					
					paras.add(new Para("email", email.getText().toString().trim()));
					progressdialog = CustomProgressDialog.createDialog(FindByEmailActivity.this);
					progressdialog.show();
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.service.example:8000/android/checkphoneoremail/", paras, myhandler);
					// Stays unclickable until myhandler receives a reply, which blocks duplicate
					// checks in the meantime.
					btnSend.setClickable(false);
					
				}else{
					Toast.makeText(FindByEmailActivity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/// <summary>
	/// 处理邮箱校验的消息
	/// </summary>
	Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/*服务器返回数据*/
			btnSend.setClickable(true);//可点击
			// A network error only closes the dialog; no message is shown, and the button is
			// already enabled again.
			if (msg.what == Constant.NETWORK_ERROR) {
				/*网络异常*/
				if (progressdialog != null) {
					/*关闭动画*/
					progressdialog.cancel();
				}
			}else{
				/*网络正常*/
				if (progressdialog != null) {
					/*关闭动画*/
					progressdialog.cancel();
				}
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				try {
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
					String result = response_data.getString("result");
					String message = response_data.getString("message");
					// Results "0" and "2" both show the server's message and stop. Any other
					// result is treated as acceptance and must carry a userid field; otherwise
					// getString throws and the JSONException is only printed.
					if (result.equals("0")) {
						Toast.makeText(FindByEmailActivity.this, message, Toast.LENGTH_SHORT).show();
					}else if (result.equals("2")) {
						Toast.makeText(FindByEmailActivity.this, message, Toast.LENGTH_SHORT).show();
					}else {
						/*检索用户id*/
						userid = response_data.getString("userid");
						FunctionSource.sendCodeByEmail(email.getText().toString().trim(), handler);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		};
	};
	
	/// <summary>
	/// 处理邮箱发送的消息
	/// </summary>
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btnSend.setClickable(true);//可点击
			if (progressdialog!=null) {
				progressdialog.cancel();
			}
			Log.v("email", msg.obj.toString());
			String result = msg.obj.toString();
			// The send reply is a bare status string: "101" means no such email, "100" means
			// success, and anything else is shown as a server error.
			if(result.equals("101"))
			{
				Toast.makeText(getApplicationContext(), "邮箱不存在", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (result.equals("100")) {
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					//进入输入验证码和密码的页面
					Intent i=new Intent(FindByEmailActivity.this,FindPwdSetEmailPwdActivity.class);
					i.putExtra("email", email.getText().toString());
					i.putExtra("userid", userid);
					startActivity(i);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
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
