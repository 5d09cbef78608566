/*
 * Shows the confirmation after a paid reservation, combining the shared booking and car data with
 * the server time passed in an intent extra. While building the view it texts the user a booking
 * summary through sendCode and works out the period during which the space is held.
 */
package com.dralatec.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayResult extends Activity
{
	private TextView complete,title,pname,paddress,platenumber,ptype,tprice,remaintime,torderid,remainingtime;
	private String parkaddress,parkname,orderid,price,currenttime,maxremaintime;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payresult);
		initview();
	}

	private void initview()
	{
		Intent intent=getIntent();
		if (Constant.bookdata != null)
		{			
			parkaddress=Constant.bookdata.getParkaddress();
			parkname=Constant.bookdata.getParkname();
			price=Constant.bookdata.getPrice();	
			maxremaintime=Constant.bookdata.getMaxremaintime();
			orderid=Constant.bookdata.getOrderid();
			
		}
		// Comes from OrderDetail's success reply; the time range below is derived from it.
		currenttime=intent.getStringExtra("currenttime");
		 complete=(TextView)findViewById(R.id.complete);
		 complete.setVisibility(View.VISIBLE);
		 complete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				PayResult.this.finish();
			}
		});
		title=(TextView)findViewById(R.id.toptitle);
		title.setText("支付结果");
		pname=(TextView)findViewById(R.id.parkname);
		paddress=(TextView)findViewById(R.id.parkaddress);
		platenumber=(TextView)findViewById(R.id.platenumber);
		ptype=(TextView)findViewById(R.id.producttype);
		tprice=(TextView)findViewById(R.id.payprice);
		remainingtime=(TextView)findViewById(R.id.remaintime);
		remaintime=(TextView)findViewById(R.id.retime);
		torderid=(TextView)findViewById(R.id.orderid);
		pname.setText("恭喜您,已经成功预定"+parkname+"车位!");
		paddress.setText(parkaddress);
		platenumber.setText(Constant.usercar.platenumber);
		ptype.setText("车位预定");
		tprice.setText(price+"元");
		torderid.setText(orderid);		
		sendCode();
		SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter_two  = new SimpleDateFormat("HH:mm");
		try
	    {
			Date startdate=formatter.parse(currenttime);
			long startlong=startdate.getTime();
			// Adds the holding time in milliseconds. For a currenttime of 14:05:00 and a
			// maxremaintime of 30, 30*60*1000 = 1,800,000 ms is added and the label reads
			// 14:05—14:35. A ParseException leaves the label unset.
			long endlong=startlong+(Integer.parseInt(maxremaintime))*60*1000;
			Date startdate1=new Date(startlong);
			Date enddate=new Date(endlong);
			String sdate=formatter_two.format(startdate1);
			String edate=formatter_two.format(enddate);
			remainingtime.setText(sdate+"—"+edate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		
		
	}
	
	private void sendCode(){
		// Stores a six-digit number. nextDouble lies in [0,1), scaled to [1,10) and multiplied by
		// 100000 it gives 100000 to 999999; for example, 0.5 gives 550000.
		Constant.currentsmsvalidatecode = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
		StringBuilder sb = new StringBuilder(
				"尊敬的客户:您车牌号为"+Constant.usercar.platenumber+"的车辆，已经预订"+parkname+"的车位，预定费为"+price+"元,车位将为您保留"+maxremaintime+"分钟，预期未到车位将不再保留");
		// Sends the summary to the logged-in user's phone number; the generated number is not
		// included in the text.
		FunctionSource.sendSms(Constant.user.userphone,
				sb.toString(), null);
	}

	public void back(View v)
	{
		PayResult.this.finish();
	}
	
}
