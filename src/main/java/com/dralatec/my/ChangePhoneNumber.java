/*
 * Runs a two-step phone number change: the user first confirms an SMS code sent to the currently
 * bound number, then a code sent to the new number, and then the username and new number are
 * posted to the server. The click listener ls decides which step it is in from the text on the
 * next-step button. The single handler receives countdown ticks, SMS send results, network errors
 * and the server reply. The expected code lives in the global Constant.currentsmsvalidatecode, and
 * both resend countdowns read and write the one count field.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.CustomProgressDialog;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.Para;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePhoneNumber  extends Activity{
	private LinearLayout toplayout,newlayout;
	private TextView nextstep,bindphone,toptitle,getvalidecode_one,getvalidecode_two;
	private EditText validatecode_one,validatecode_two,newphone;
	CustomProgressDialog  progressdialog;
	/**
	 * Seconds left in whichever resend countdown is running; it is reset to 60 each time a code is
	 * sent.
	 */
	private int count=60;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.changephonenumber);
    	initview();
    }
    private void initview(){
    	progressdialog=CustomProgressDialog.createDialog(this);
    	findViewById(R.id.back).setVisibility(View.VISIBLE);
    	toptitle=(TextView)findViewById(R.id.toptitle);
    	toptitle.setText("修改手机号");
    	newlayout=(LinearLayout)findViewById(R.id.newlayout);
    	toplayout=(LinearLayout)findViewById(R.id.top);
    	nextstep=(TextView)findViewById(R.id.nextstep);
    	nextstep.setText("下一步");
    	nextstep.setVisibility(View.VISIBLE);
    	bindphone=(TextView)findViewById(R.id.bindphonenumber);
    	getvalidecode_one=(TextView)findViewById(R.id.getvalidatecode);
    	getvalidecode_two=(TextView)findViewById(R.id.getvalidatecode_two);
    	validatecode_one=(EditText)findViewById(R.id.validatecode);
    	validatecode_two=(EditText)findViewById(R.id.validate_two);
    	newphone=(EditText)findViewById(R.id.newphone);
    	bindphone.setText("原绑定手机号:"+Constant.user.getUserphone());
    	nextstep.setOnClickListener(ls);
    	getvalidecode_one.setOnClickListener(ls);
    	getvalidecode_two.setOnClickListener(ls);
    }
    private void  sendCode(String phone){
		// nextDouble lies in [0,1), so the factor runs from 1 to just under 10 and the int cast
		// gives a six-digit code from 100000 to 999999; for example, 0.5 gives 5.5*100000 =
		// 550000. Storing it globally lets the click listener compare it with the typed code.
		Constant.currentsmsvalidatecode=(int)((new SecureRandom().nextDouble()*9+1)*100000);
		FunctionSource.sendSms(phone, "尊敬的客户：您本次手机号码更变的验证码为"+Constant.currentsmsvalidatecode+"，请于5分钟内输入",handler);
	}
    
    Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
		// Each tick lowers count and reposts itself one second later, so from 60 the label reads
		// 59秒 down to 0秒. The tick after that restores the idle label, which lets the send button
		// work again.
		if(msg.what==120){
				if(count>0){
			    	count--;
			    	getvalidecode_one.setText(count+"秒");
			    	handler.sendEmptyMessageDelayed(120,1000);
			    	
			    }else{
			    	getvalidecode_one.setText("获取验证码");
			    	handler.removeMessages(120);
			    }	
		}
		else if(msg.what==121){
			if(count>0){
		    	count--;
		    	getvalidecode_two.setText(count+"秒");
		    	handler.sendEmptyMessageDelayed(121,1000);
		    	
		    }else{
		    	getvalidecode_two.setText("获取验证码");
		    	handler.removeMessages(121);
		    }	
		}
    	else if(msg.what==Constant.SMS_SUCCESS){
			Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), getResources().getString(R.string.smshavesend), Toast.LENGTH_SHORT).show();
		}else if(msg.what==Constant.SMS_FAILURE){
			Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), getResources().getString(R.string.smssendfailure), Toast.LENGTH_SHORT).show();
		}else if(msg.what==Constant.NETWORK_ERROR){
			if(progressdialog!=null)
			progressdialog.cancel();
			Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==200){
				if(progressdialog!=null)
				progressdialog.cancel();
				String ret_json=msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(ret_json);
				try {
					JSONObject response_data=(JSONObject)jsonParser.nextValue();
					String result=response_data.getString("result");
					String message=response_data.getString("message");
					// Results "0" and "2" only show the server's message. Any other result counts
					// as success: the new number is saved to the in-memory user and the screen
					// moves to the information page.
					if(result.equals("0")){
						Toast.makeText(ChangePhoneNumber.this, message, Toast.LENGTH_SHORT).show();
					}else if(result.equals("2")){
                    	 Toast.makeText(ChangePhoneNumber.this, message, Toast.LENGTH_SHORT).show();
                    
					}else{
						Toast.makeText(ChangePhoneNumber.this, message, Toast.LENGTH_SHORT).show();
				    	Constant.user.setUserphone(newphone.getText().toString().trim());
				    	startActivity(new Intent(ChangePhoneNumber.this, MyInformationActivity.class));
				    	finish();
					}
				}catch (Exception e) {
				}
			}
		}; 
		};
    View.OnClickListener ls=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
           switch (v.getId()) {
		case R.id.getvalidatecode:
			// Checking for the idle label makes taps do nothing while a countdown is running, so
			// at most one code is sent per countdown.
			if(getvalidecode_one.getText().toString().equals("获取验证码")){
	    		sendCode(Constant.user.getUserphone());
	    		count=60;
	    		getvalidecode_one.setText(count+"秒");
				handler.sendEmptyMessageDelayed(120, 1000);
            }
			break;
		case R.id.getvalidatecode_two:
			// The new number must pass the mobile-number check before any code is sent to it.
			if(FunctionSource.isMobNum(newphone.getText().toString().trim())){
				if (getvalidecode_two.getText().toString().equals("获取验证码")) {
					sendCode(newphone.getText().toString().trim());
					count = 60;
					getvalidecode_two.setText(count + "秒");
					handler.sendEmptyMessageDelayed(121, 1000);
				}
			}else{
				Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), getResources().getString(R.string.phonenumbernotvalid),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.nextstep:
			// The next-step label means the old-number code is being checked; any other text means
			// the new-number code is being checked.
			if(nextstep.getText().toString().equals("下一步")){
				if(validatecode_one.getText().toString().equals("")){
					Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!validatecode_one.getText().toString().trim().equals(Constant.currentsmsvalidatecode+"")){
					Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				}else {
					// Setting the code to -1 after a match stops the old-number code from also
					// passing the second step. That step needs a fresh code sent to the new
					// number.
					Constant.currentsmsvalidatecode=-1;
					toplayout.setVisibility(View.GONE);
					newlayout.setVisibility(View.VISIBLE);
					nextstep.setText("完成");
				}
			}else{
				if(validatecode_two.getText().toString().equals("")){
					Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!validatecode_two.getText().toString().trim().equals(Constant.currentsmsvalidatecode+"")){
					Toast.makeText(ChangePhoneNumber.this.getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog stays up until the handler cancels it on a network error or on
					// the 200 reply.
					progressdialog.show();
					List<Para> paras = new ArrayList<Para>();
					String[] names = new String[]{"username","newphone"};
					String[] values = new String[]{Constant.user.getUsername(),newphone.getText().toString().trim()};
					paras = FunctionSource.setParas(names, values);
					Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
					FunctionSource.PostData2("http://app.server.example:8000/android/changephonenumber/", paras, handler);
				}
			}
			break;
		}	
		}
	};
	/**
	 * Both the back button and the system back key open the information page explicitly and close
	 * this screen, rather than just returning to the previous one.
	 */
	public void back(View v){
		Intent intent =new Intent(this,MyInformationActivity.class);
		startActivity(intent);
		finish();
		
	}
	@Override
	public void onBackPressed() {
		Intent intent =new Intent(this,MyInformationActivity.class);
		startActivity(intent);
		finish();
	}
}
