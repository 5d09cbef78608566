/*
 * Hosts the user's three order categories as tabs, each backed by its own activity and told which
 * category it is by an "ordertag" extra of 0, 1 or 2. The built-in tab indicators are replaced by
 * three TextViews. Tapping one restyles all three through setImage and setTextColor, then switches
 * the TabHost using the same localized string as the tab tag. The starting tab comes from an
 * optional "order_tag" extra, and a search button opens the order search screen.
 */
package com.dralatec.my;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;

public class MyOrder extends TabActivity implements View.OnClickListener{
	
	private TabHost tabhost;
	private TextView title;
	private ImageButton searchbtn;
	private TextView parklease,parkcross,parkbook;
	/**
	 * The localized labels double as tab tags, so an incoming "order_tag" must equal one of these
	 * strings to select a tab.
	 */
	private String s_parklease,s_parkcross,s_parkbook;
	private String ordertag;
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		initview();
	}
	
	private void initview() {
		res=getResources();
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.toptitle);
		title.setText(res.getString(R.string.myorder));
		searchbtn=(ImageButton) findViewById(R.id.searchbtn);
		searchbtn.setVisibility(View.VISIBLE); 
		searchbtn.setOnClickListener(this);
		parklease=(TextView) findViewById(R.id.parklease);
		parkcross=(TextView) findViewById(R.id.parkcross);
		parkbook=(TextView) findViewById(R.id.parkbook);
		parklease.setOnClickListener(this);
		parkcross.setOnClickListener(this);
		parkbook.setOnClickListener(this);
		tabhost=getTabHost();
		s_parklease=res.getString(R.string.parklease);
		s_parkcross=res.getString(R.string.parkcross);
		s_parkbook=res.getString(R.string.parkbook);
		TabHost.TabSpec tab_parklease;
		TabHost.TabSpec tab_parkcross;
		TabHost.TabSpec tab_parkbook;
		tab_parklease=tabhost.newTabSpec(s_parklease).setIndicator(s_parklease);
		// Each tab runs its own activity; 0, 1 and 2 identify the category to the hosted activity.
		tab_parklease.setContent(new Intent(getApplicationContext(),OrderBaseActivity.class).putExtra("ordertag", 0)); 
		tabhost.addTab(tab_parklease);
		tab_parkcross=tabhost.newTabSpec(s_parkcross).setIndicator(s_parkcross);
		tab_parkcross.setContent(new Intent(getApplicationContext(), MyOrderParkCross.class).putExtra("ordertag", 1));
		tabhost.addTab(tab_parkcross);
		tab_parkbook=tabhost.newTabSpec(s_parkbook).setIndicator(s_parkbook);
		tab_parkbook.setContent(new Intent(getApplicationContext(), MyOrderParkBook.class).putExtra("ordertag", 2));
		tabhost.addTab(tab_parkbook);
		// Defaults to the first tab when "order_tag" is missing or empty.
		Intent intent=getIntent();
		String currenttag=res.getString(R.string.parklease);
		if(intent.getStringExtra("order_tag")!=null && !intent.getStringExtra("order_tag").equals("")){
		currenttag=intent.getStringExtra("order_tag");
		}
		tabhost.setCurrentTabByTag(currenttag);
		setCurrentImage(currenttag);

	}
	
	/**
	 * A tag that matches none of the three labels leaves every header unhighlighted.
	 */
	private void setCurrentImage(String tag){
		if(tag.equals(s_parklease)){
			setImage(R.id.parklease);
			setTextColor(R.id.parklease);
		} else if(tag.equals(s_parkcross)){
			setImage(R.id.parkcross);
			setTextColor(R.id.parkcross);
		} else if(tag.equals(s_parkbook)){
			setImage(R.id.parkbook);
			setTextColor(R.id.parkbook);
		}
	}
	
	/**
	 * The chosen header gets the highlight colour and the other two revert to the normal font
	 * colour, so exactly one stands out.
	 */
	private void setTextColor(int rid){
		switch (rid) {
		case R.id.parklease:
			parklease.setTextColor(res.getColor(R.color.toplayoutbg));
			parkcross.setTextColor(res.getColor(R.color.normalfontcolor));
			parkbook.setTextColor(res.getColor(R.color.normalfontcolor));
			break;
		case R.id.parkcross:
			parkcross.setTextColor(res.getColor(R.color.toplayoutbg));
			parklease.setTextColor(res.getColor(R.color.normalfontcolor));
			parkbook.setTextColor(res.getColor(R.color.normalfontcolor));
			break;
		case R.id.parkbook:
			parkbook.setTextColor(res.getColor(R.color.toplayoutbg));
			parkcross.setTextColor(res.getColor(R.color.normalfontcolor));
			parklease.setTextColor(res.getColor(R.color.normalfontcolor));
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the chosen header the pressed background and resets the other two, mirroring
	 * setTextColor.
	 */
	private void setImage(int rid){
		switch (rid) {
		case R.id.parklease:
			parkcross.setBackgroundResource(R.drawable.shap_myorder_top);
			parkbook.setBackgroundResource(R.drawable.shap_myorder_top);
			parklease.setBackgroundResource(R.drawable.shap_myorder_top_pressed);
			break;
		case R.id.parkcross:
			parklease.setBackgroundResource(R.drawable.shap_myorder_top);
			parkbook.setBackgroundResource(R.drawable.shap_myorder_top);
			parkcross.setBackgroundResource(R.drawable.shap_myorder_top_pressed);
			break;
		case R.id.parkbook:
			parklease.setBackgroundResource(R.drawable.shap_myorder_top);
			parkcross.setBackgroundResource(R.drawable.shap_myorder_top);
			parkbook.setBackgroundResource(R.drawable.shap_myorder_top_pressed);
			break;
		default:
			break;
		}
	}
	
	public void back(View v){
	Intent intent=new Intent(getApplicationContext(), HomeTabActivity.class).putExtra("tag", res.getString(R.string.my));
	startActivity(intent);
	finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parklease:
			setImage(R.id.parklease);
			setTextColor(R.id.parklease);
			tabhost.setCurrentTabByTag(res.getString(R.string.parklease));
			break;
		case R.id.parkcross:
			setImage(R.id.parkcross);
			setTextColor(R.id.parkcross);
			tabhost.setCurrentTabByTag(res.getString(R.string.parkcross));
			break;
		case R.id.parkbook:
			setImage(R.id.parkbook);
			setTextColor(R.id.parkbook);
			tabhost.setCurrentTabByTag(res.getString(R.string.parkbook));
			break;
		case R.id.searchbtn:
			startActivity(new Intent(this, MyOrderSearch.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * super.onBackPressed finishes this activity, and then the home tabs are opened with the "my"
	 * tab selected.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		Intent intent=new Intent(getApplicationContext(), HomeTabActivity.class).putExtra("tag", res.getString(R.string.my));
		startActivity(intent);
		finish();
	}
	
	/**
	 * Paired with onPause so the analytics library records this screen's session.
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
