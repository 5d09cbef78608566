/*
 * Shows one parking-product order, passed in as a serialized ProductDetailData under monthorder,
 * with product kind, card type, price and today's date as string extras. initview fills the text
 * fields, turning the pname and ptype codes into labels and the numeric order state into text via
 * get_state. For paid orders the state is refined by comparing the order's begin and end dates
 * with the currenttime extra.
 */
package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dralatec.itravel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMonthDetail extends Activity{
	private TextView orderid,ordertime,payingtime,orderstate,lotname,productname,producttype,validedate,effectivetime,money,carnum;
 private ProductDetailData pdd;
 private String pname,ptype,price ;
 private String currenttime;
 @Override
 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.myorder_scanning);
	 
	 initview();
 }
 private  void initview() {
	
	 Intent intent = this.getIntent();
	 pdd = (ProductDetailData) intent.getExtras().getSerializable("monthorder");
	 pname = intent.getStringExtra("pname");
	 ptype = intent.getStringExtra("ptype");
	 price = intent.getStringExtra("price");
	 currenttime = intent.getStringExtra("currenttime");
	 findViewById(R.id.back).setVisibility(View.VISIBLE);
	 TextView tv = (TextView) findViewById(R.id.toptitle);
	 tv.setText(getResources().getString(R.string.myorder_detail));
	 orderid = (TextView) findViewById(R.id.MYORDER_SCANNING_ID);
	 ordertime = (TextView) findViewById(R.id.MYORDER_SCANNING_TIME);
	 payingtime = (TextView) findViewById(R.id.MYORDER_SCANNING_PAYING);
	 orderstate = (TextView) findViewById(R.id.MYORDER_SCANNING_STATE);
	 lotname = (TextView) findViewById(R.id.MYORDER_SCANNING_LOTNAME);
	 productname = (TextView) findViewById(R.id.MYORDER_SCANNING_PRODUCTNAME);
	 producttype = (TextView) findViewById(R.id.MYORDER_SCANNING_PRODUCTTYPE);
	 validedate = (TextView) findViewById(R.id.MYORDER_SCANNING_VALIDEDATE);
	 effectivetime = (TextView) findViewById(R.id.MYORDER_SCANNING_EFFICTIVITETIME);
	 carnum = (TextView) findViewById(R.id.MYORDER_SCANNING_CARNUMBER);
	 money = (TextView) findViewById(R.id.MYORDER_SCANNING_MONEY);
	 this.findViewById(R.id.LAYOUT_STATE).setVisibility(View.VISIBLE);
	 this.findViewById(R.id.VIEW_STATE).setVisibility(View.VISIBLE);
	 orderid.setText(pdd.getProductid());
	 ordertime.setText(pdd.getOrdertime());
	 payingtime.setText(pdd.getPaytime());
	 // The state string must be numeric, or parseInt throws before the rest of the screen is
	 // filled.
	 orderstate.setText(get_state(Integer.parseInt(pdd.getState()), pdd.getBegindate(), pdd.getEnddate()));
	 lotname.setText(pdd.getParkname());
	 // pname 2 means 包月停车 and anything else 错时停车; the pname and ptype extras must be non-null
	 // since equals is called on them.
	 if(pname.equals("2")){
		 pname = "包月停车";
		 // Card type 1 is read from the ptype extra, types 2 to 4 from the order's own type; an
		 // unmatched code leaves ptype as the raw code.
		 if(ptype.equals("1")){
		 ptype="月卡";
		 }else if(pdd.getType().equals("2")){
			 ptype="季卡";
		 }else if(pdd.getType().equals("3")){
			 ptype="半年卡";
		 }else if(pdd.getType().equals("4")){
			 ptype = "年卡";
		 }
	 }else{
		 pname = "错时停车";
		 if(ptype.equals("1")){
			 ptype="夜间卡";
		 }else if(ptype.equals("2")){
			 ptype="日间卡";
		 }
	 }
	 productname.setText(pname);
	 producttype.setText(ptype);
	 validedate.setText(pdd.getBegindate()+"至"+pdd.getEnddate());
	 Log.e("TAG", "the pname is"+intent.getStringExtra("pname"));
	 // Reads the extra again because pname now holds the label, not the code.
	 if(intent.getStringExtra("pname").equals("2")){
		 effectivetime.setText("全天有效");
	 }else {
		 effectivetime.setText(pdd.getBegintime()+"至"+pdd.getEndtime());
	 }
	 carnum.setText(pdd.getPlatenumber());
	 money.setText(price+"元");
 }
 public void back(View v){
finish();
 }
	/**
	 * 获取产品状态
	 */
	private String get_state(int state_, String beging, String end) {
		String str = null;
		Log.v("TAG", beging + "::" + end + "::" + state_ + "currenttime"
				+ currenttime);
		switch (state_) {
		// 1.已支付2.未支付3.已过期 4.退款中5退款成功
		case 1:
			// Paid orders get a usage state from the dates instead of a fixed label.
			str = get_state(beging, end);
			break;
		case 2:
			str = "未支付";
			break;
		case 3:
			str = "已过期";
			break;
		case 4:
			str = "退款中";
			break;
		case 5:
			str = "退款成功";
			break;
		default:
			str = "未知状态";
			break;
		}
		return str;
	}

	/**
	 * 已支付状态时计算状态
	 */
	private String get_state(String beging, String end) {
		String str = new String();
		// Only the date part is parsed, so all three strings must be yyyy-MM-dd and comparisons
		// ignore time of day.
		SimpleDateFormat bartDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		Date begingdate = new Date();
		Date endDate = new Date();
		try {
			begingdate = bartDateFormat1.parse(beging);
			endDate = bartDateFormat1.parse(end);
			Date temp = bartDateFormat1.parse(currenttime);
			// The checks run in order and later ones overwrite earlier ones. With currenttime
			// equal to the begin date, begin is not after it and end is not before it, so the
			// result is 使用中. An end date before currenttime yields 已使用 even if begin is also after
			// it.
			if (begingdate.after(temp)) {
				str = "未使用";
			}
			if (!begingdate.after(temp) && !endDate.before(temp)) {
				str = "使用中";
			}
			if (endDate.before(temp)) {
				str = "已使用";
			}
		} catch (Exception e) {
			// 当获取其他字段时出错，默认状态为已支付
			e.printStackTrace();
			// Any parse failure, including a missing currenttime extra, lands here.
			str = "已支付";
		}

		return str;
	}
}
