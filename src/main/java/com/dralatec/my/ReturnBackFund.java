/*
 * Shows the order name and price passed in the launching Intent and, when the ok view is tapped,
 * posts the current user id and the order uuid to the refund endpoint while a progress dialog
 * spins. The reply arrives on myhandler, which dismisses the dialog and reveals the success layout
 * only when the JSON "result" field equals "1".
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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

public class ReturnBackFund extends Activity {
	   private TextView toptitle,ok,ordername,price;
	   private String orderuuid;
	   private RelativeLayout applyrefundsuccess;
       private CustomProgressDialog progressdialog;
       /**
        * Copied from the "ordername" and "price" extras; the price is displayed with the yuan
        * character appended, so "25" shows as "25元".
        */
       private  String s_price,s_ordername;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returnbackfund);
		Intent intent=getIntent();
		s_ordername=intent.getStringExtra("ordername");
		s_price=intent.getStringExtra("price");
		orderuuid=intent.getStringExtra("orderuuid");
		toptitle=(TextView)findViewById(R.id.toptitle);
		ordername=(TextView)findViewById(R.id.ordername);
		price=(TextView)findViewById(R.id.price);
		toptitle.setText("申请退款");
		applyrefundsuccess=(RelativeLayout)findViewById(R.id.successlayout);
		ok=(TextView)findViewById(R.id.ok);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		ordername.setText(s_ordername);
		price.setText(s_price+"元");
		progressdialog=CustomProgressDialog.createDialog(ReturnBackFund.this);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                List<Para> paras=new ArrayList<Para>();
                // Constant.user is read without a null check, so a user object must already exist
                // when this button is tapped.
                paras.add(new Para("userid",Constant.user.getUserid()));
                paras.add(new Para("orderuuid",orderuuid));
    			// The shared version name is refreshed in Constant just before each post.
    			Constant.VersionName=FunctionSource.getversionName(getApplicationContext());
                FunctionSource.PostData2("http://app.travel-api.example:8000/android/returnbackfund/", paras, myhandler);
				progressdialog.show();
			}
		});
	}
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// On a network error the dialog is only dismissed; no message is shown and the
				// success layout stays hidden.
				if (msg.what == Constant.NETWORK_ERROR) {
					if (progressdialog != null) {
						progressdialog.cancel();						
                        }						
						}
				else {
					Log.v("refund", msg.obj.toString());
					JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
					try {
						if (progressdialog != null) {
							progressdialog.cancel();
							}
						JSONObject myJsonObject = (JSONObject) jsonParser.nextValue();
						// Any result other than "1" leaves the screen unchanged, and an unparsable
						// reply is caught below after the dialog has already been cancelled.
						if (myJsonObject.getString("result").equals("1")) {
							applyrefundsuccess.setVisibility(View.VISIBLE);
							}
						} 
					catch (JSONException e) {
						e.printStackTrace();
						}
					}
			}
	};
	
	/**
	 * Closes this screen with no request and no result passed back.
	 */
	public void back(View view){
		finish();
	}
}
