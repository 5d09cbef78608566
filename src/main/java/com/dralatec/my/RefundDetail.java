/*
 * Shows how far a refund for one order has progressed. onCreate sends the logged-in user's id and
 * the order uuid from the intent through FunctionSource.PostData2, which reports back through
 * myhandler. The handler dismisses the progress dialog, parses the JSON reply and highlights one
 * of two stage icons, with timestamps, according to the returned state.
 */
package com.dralatec.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RefundDetail extends Activity{
	
	private CustomProgressDialog progressdialog;
	private TextView toptitle;
	private String orderuuid;
	
	private TextView applyrefund;
	private TextView refundsuccess;
	private ImageView firststate;
	private ImageView secondstate;
	
	private TextView applytime;
	private TextView refundsuccesstime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refunddetail);
		progressdialog = CustomProgressDialog.createDialog(this);
		
		toptitle = (TextView) findViewById(R.id.toptitle);
		applyrefund = (TextView) findViewById(R.id.applyrefund);
		refundsuccess = (TextView) findViewById(R.id.refundsuccess);
		
		firststate = (ImageView) findViewById(R.id.firststate);
		secondstate = (ImageView) findViewById(R.id.secondstate);
		toptitle = (TextView) findViewById(R.id.toptitle);
		applytime = (TextView) findViewById(R.id.applytime);
		refundsuccesstime = (TextView) findViewById(R.id.refundsuccesstime);
		
		toptitle.setText("退款详情");
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		
		orderuuid = this.getIntent().getStringExtra("orderuuid");
		List<Para> paras = new ArrayList<Para>();			
		// Constant.user must already hold a logged-in user here, or this dereference fails before
		// any request is sent.
		paras.add(new Para("userid", Constant.user.getUserid()));
		paras.add(new Para("orderuuid", orderuuid));
		// Refreshes the shared version name before each request.
		Constant.VersionName = FunctionSource.getversionName(getApplicationContext());
  		FunctionSource.PostData2("http://travel.example:8000/android/lookreturnprocess/", paras, myhandler);
		
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so handleMessage may update views directly.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// On a network error only the dialog is dismissed, and the stage views keep their
			// layout defaults.
			if(msg.what==Constant.NETWORK_ERROR) {
				if(progressdialog!=null)
					progressdialog.cancel();
				
			}else {
				// Every other message code is treated as a reply and must carry the response text
				// in msg.obj.
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString()); 
				Log.v("refund", msg.obj.toString());
				try {
					if(progressdialog!=null)
					progressdialog.cancel();
					JSONObject response_data = (JSONObject) jsonParser.nextValue();
	
		    		// getString coerces a numeric 1 to "1", so the check works whether the server
		    		// sends the result as a number or as a string.
		    		if (response_data.getString("result").equals("1")) {// 正确

		    			String state = response_data.getString("state");
		    			String sapplytime =response_data.getString("applytime");
		    			String srefundsuccess = response_data.getString("refundsuccess");
		    			// State "1" marks the first stage with the apply time plus a suffix. State
		    			// "2" marks the second stage, recolors its labels and shows the success
		    			// time. State "3" does the same but replaces the label text. Any other
		    			// state changes nothing.
		    			if(state.equals("1")){
		    				firststate.setImageResource(R.drawable.currentstate);
		    				applytime.setText(sapplytime+"  已受理");
		    				
		    			}else if(state.equals("2")){
		    				secondstate.setImageResource(R.drawable.currentstate);
		    				refundsuccess.setTextColor(getResources().getColor(R.color.registercolornormal));
		    				refundsuccesstime.setTextColor(getResources().getColor(R.color.registercolornormal));
		    				refundsuccesstime.setText(srefundsuccess);
		    			}else if(state.equals("3")){
		    				secondstate.setImageResource(R.drawable.currentstate);
		    				refundsuccess.setTextColor(getResources().getColor(R.color.registercolornormal));
		    				refundsuccess.setText("退款失败");
		    				refundsuccesstime.setText(srefundsuccess);
		    				refundsuccesstime.setTextColor(getResources().getColor(R.color.registercolornormal));
		    			}
		    			

					}
					
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

	};
	
	/**
	 * The public void method taking a View matches the signature a layout onClick attribute
	 * requires.
	 */
	public void back(View v){
		finish();
	}
	

}
