/*
 * Hosts the two password-recovery screens, phone and email, as child activities inside a TabHost.
 * Tab switching is driven by two custom TextView buttons rather than by the tab indicators. init()
 * loads the labels, registers both TextViews as click targets, adds the tabs and selects the phone
 * tab. Each click runs setTextColor and setImage with the clicked view's id and then switches the
 * TabHost, so the highlight and the shown tab stay in step.
 */
package com.dralatec.my;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.R;

/**
 * @category 找回密码选择页面
 *
 * */

public class FindBackPasswd extends TabActivity implements View.OnClickListener{
	
	private TextView title, tvPhone,tvEmail;
	/**
	 * These localized labels serve both as tab tags and as indicator text, so setCurrentTabByTag
	 * must be passed these same strings.
	 */
	private String strByPhone, strByEmail, strFindPwd;
	private Resources res;
	//tab切换
	private TabHost tabHost;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_mypwd);
		
		init();
	}
	
	private void init(){
		res = getResources();
		strByPhone = res.getString(R.string.findBackPasswd_byPhone);
		strByEmail = res.getString(R.string.findBackPasswd_byEmail);
		strFindPwd = res.getString(R.string.findBackPasswd_findMyPwd);

		this.findViewById(R.id.back).setVisibility(View.VISIBLE);
		title = (TextView) this.findViewById(R.id.toptitle);
		title.setText(strFindPwd);
		
		tvPhone = (TextView)findViewById(R.id.tvByPhone);//通过手机找回
		tvEmail = (TextView)findViewById(R.id.tvByEmail);//通过邮箱找回
		
		tvPhone.setOnClickListener(this);
		tvEmail.setOnClickListener(this);

		tabHost = this.getTabHost();
		TabHost.TabSpec phoneTab = tabHost.newTabSpec(strByPhone).setIndicator(strByPhone); 
		// FindByPhoneActivity reads the "all" TAG extra and forwards it to the next screen; the
		// email tab gets no extra.
		phoneTab.setContent(new Intent(this, FindByPhoneActivity.class).putExtra("TAG", "all"));
		tabHost.addTab(phoneTab); 
		
		TabHost.TabSpec emailTab = tabHost.newTabSpec(strByEmail).setIndicator(strByEmail); 
		emailTab.setContent(new Intent(this, FindByEmailActivity.class));
		tabHost.addTab(emailTab); 
		
		// The phone tab is the starting tab, so its button is highlighted here to match; no other
		// code sets the initial styling.
		tabHost.setCurrentTabByTag(strByPhone);
		setTextColor(R.id.tvByPhone);
		setImage(R.id.tvByPhone);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvByPhone:
			setTextColor(R.id.tvByPhone);
			setImage(R.id.tvByPhone);
			tabHost.setCurrentTabByTag(strByPhone);
			break;
		case R.id.tvByEmail:
			setTextColor(R.id.tvByEmail);
			setImage(R.id.tvByEmail);
			tabHost.setCurrentTabByTag(strByEmail);
			break;
		}
	}
	
	/**
	 * Gives the selected button the top-bar color and the other button the normal font color; an
	 * id other than the two buttons changes nothing.
	 */
	private void setTextColor(int id){
		switch (id) {
		case R.id.tvByPhone:
			tvPhone.setTextColor(res.getColor(R.color.toplayoutbg));
			tvEmail.setTextColor(res.getColor(R.color.normalfontcolor));
			break;
		case R.id.tvByEmail:
			tvEmail.setTextColor(res.getColor(R.color.toplayoutbg));
			tvPhone.setTextColor(res.getColor(R.color.normalfontcolor));
			break;
		}
	}
	
	/**
	 * Swaps the pressed and normal background shapes the same way setTextColor swaps colors.
	 */
	private void setImage(int id){
		
		switch (id) {
		case R.id.tvByPhone:
			tvPhone.setBackgroundResource(R.drawable.shap_myorder_top_pressed);
			tvEmail.setBackgroundResource(R.drawable.shap_myorder_top);
			break;
		case R.id.tvByEmail:
			tvEmail.setBackgroundResource(R.drawable.shap_myorder_top_pressed);
			tvPhone.setBackgroundResource(R.drawable.shap_myorder_top);
			break;
		}
	}
	
	public void back(View v) {
		finish();
	}
	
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
