/*
 * Shows a parking-space booking summary built from the shared Constant.bookdata and
 * Constant.usercar state, and lets the user move on to the order screen. onCreate binds the views
 * once, and onResume checks the car again every time the screen becomes visible. If the car's
 * plate number is null or empty, a dialog blocks the booking and leads to the car screen.
 * Otherwise the labels are filled and the submit button opens OrderDetail, which reads the same
 * shared booking data.
 */
package com.dralatec.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.Mycar;
import com.dralatec.tools.Constant;

public class BookParkSpace extends Activity
{
	private TextView title, payprice, name, address, platenumber, producttype,
	remaintime;
	private Button submit;
	private Resources res;
	private String orderid;

	private RelativeLayout empty;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookparkspace);
		initview();
	}

	/**
	 * Only looks up views and sets the fixed title; the booking values are written in onResume so
	 * they match the shared state each time the screen comes back.
	 */
	private void initview()
	{

		name = (TextView) findViewById(R.id.parkname);
		address = (TextView) findViewById(R.id.parkaddress);
		platenumber = (TextView) findViewById(R.id.platenumber);
		producttype = (TextView) findViewById(R.id.producttype);
		payprice = (TextView) findViewById(R.id.payprice);
		remaintime = (TextView) findViewById(R.id.remaintime);
		res = getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.book));

	}

	/**
	 * Ends the activity; the View parameter lets it be wired as a click handler.
	 */
	public void back(View v)
	{
		Log.v("book", "finish");
		BookParkSpace.this.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A known car with a null or empty plate cannot book. When Constant.usercar is null this
		// check fails and the else branch runs, which then also skips filling the labels.
		if(Constant.usercar != null && (Constant.usercar.getPlatenumber() == null || Constant.usercar.getPlatenumber().equals(""))){
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			final Dialog dialog = new Dialog(BookParkSpace.this, R.style.mydialog);
			View view = LayoutInflater.from(BookParkSpace.this).inflate(
					R.layout.notlogindialog, null);
			dialog.setContentView(view);
			dialog.show();
			TextView alarmtext;
			ImageView image;
			TextView cancle, login;
			alarmtext = (TextView) view.findViewById(R.id.alarmtext);

			image = (ImageView) view.findViewById(R.id.image);
			image.setVisibility(View.GONE);
			alarmtext.setText("您还没有完善您的车辆信息，暂时不能预定车位!");
			cancle = (TextView) view.findViewById(R.id.cancle);
			login = (TextView) view.findViewById(R.id.gologin);
			login.setText("去完善");
			// Both dialog buttons finish this activity, so the user never returns to a booking
			// form that has no plate; the confirm button opens Mycar first.
			View.OnClickListener ls = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					switch (v.getId())
					{
					case R.id.cancle:
						dialog.cancel();
						finish();
						break;
					case R.id.gologin:
						Intent intent = new Intent(BookParkSpace.this, Mycar.class);
						intent.putExtra("SKIPINDEX", 7);
						startActivity(intent);
						dialog.cancel();
						finish();
						break;
					default:
						break;
					}
				}
			};
			cancle.setOnClickListener(ls);
			login.setOnClickListener(ls);
		}
		else{
			// Needs both the booking and the car; if either is null the labels keep their layout
			// defaults.
			if (Constant.bookdata != null&&Constant.usercar!=null)
			{
	
					name.setText(Constant.bookdata.getParkname());
				address.setText(Constant.bookdata.getParkaddress());
				platenumber.setText(Constant.usercar.getPlatenumber());
	
				producttype.setText("车位预定");
		
					payprice.setText(Constant.bookdata.getPrice()
							+ res.getString(R.string.moneyunit));
				remaintime.setText(Constant.bookdata.getMaxremaintime() + "分钟");
			}
	
			// The listener is set again on every resume and replaces the earlier one; it opens
			// OrderDetail and finishes, so back navigation skips this screen.
			submit = (Button) findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v)
				{			    	
					Intent intent = new Intent(getApplicationContext(),
							OrderDetail.class);
					startActivity(intent);
					BookParkSpace.this.finish();			
					
				}
			});
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

	}
	
	@Override
	protected void onStop()
	{
	
		super.onStop();
	}

}
