/*
 * Builds the four-tab main screen, where each tab hosts its own activity and a custom row of
 * bottom buttons does the switching. onCreate loads a normal and a pressed icon for each button
 * and registers the tabs under their localized label strings. It then opens the tab named by the
 * "tag" intent extra, or the home tab. setImage and setTextColor first reset all four buttons to
 * the normal look and then highlight one, and they run after every tab switch so the button row
 * matches the visible tab.
 */
package com.dralatec.itravel;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.dralatec.etc.EtcMainAty;
import com.dralatec.home.HomePageActivity;
import com.dralatec.my.MyActivity;
import com.dralatec.park.ParkActivity;

//主页面
public class HomeTabActivity extends TabActivity
{
	private Button btn_home, btn_park, btn_etc, btn_my;
	@SuppressWarnings("deprecation")
	public TabHost tabhost;// 分页
	private Resources res;
	private String home, park, etc, my;
	/**
	 * Static, so it always refers to the bottom bar of the most recently created instance of this
	 * activity.
	 */
	public static ViewGroup bottom;
	@SuppressWarnings("deprecation")
	Drawable homepressed, homenormal, parkpressed, parknormal, etcpressed,
			etcnormal, mypressed, mynormal;

	/**
	 * Calls are ordered so that drawables exist before any setImage call and tabs are registered
	 * before setCurrentTabByTag is used.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		Log.v("ytest", "taboncreate");
		tabhost = this.getTabHost();
		res = this.getResources();
		bottom = (ViewGroup) findViewById(R.id.bottom);

		home = res.getString(R.string.home);
		park = res.getString(R.string.park);
		etc = res.getString(R.string.etc);
		my = res.getString(R.string.my);
		TabHost.TabSpec spec;
		Intent intent;

		// setCompoundDrawables draws a drawable only within its bounds, so each icon gets bounds
		// sized to its minimum width and height here; without them the icons would not appear.
		homepressed = res.getDrawable(R.drawable.home_pressed);
		homepressed.setBounds(0, 0, homepressed.getMinimumWidth(),
				homepressed.getMinimumHeight());

		homenormal = res.getDrawable(R.drawable.home_normal);
		homenormal.setBounds(0, 0, homenormal.getMinimumWidth(),
				homenormal.getMinimumHeight());

		parkpressed = res.getDrawable(R.drawable.park_pressed);
		parkpressed.setBounds(0, 0, parkpressed.getMinimumWidth(),
				parkpressed.getMinimumHeight());

		parknormal = res.getDrawable(R.drawable.park_normal);
		parknormal.setBounds(0, 0, parknormal.getMinimumWidth(),
				parknormal.getMinimumHeight());

		etcpressed = res.getDrawable(R.drawable.etc_pressed);
		etcpressed.setBounds(0, 0, etcpressed.getMinimumWidth(),
				etcpressed.getMinimumHeight());

		etcnormal = res.getDrawable(R.drawable.etc_normal);
		etcnormal.setBounds(0, 0, etcnormal.getMinimumWidth(),
				etcnormal.getMinimumHeight());

		mypressed = res.getDrawable(R.drawable.my_pressed);
		mypressed.setBounds(0, 0, mypressed.getMinimumWidth(),
				mypressed.getMinimumHeight());

		mynormal = res.getDrawable(R.drawable.my_normal);
		mynormal.setBounds(0, 0, mynormal.getMinimumWidth(),
				mynormal.getMinimumHeight());

		// Tab tags are the localized label strings, not fixed keys, so a "tag" extra must equal
		// that label text to select a tab. Tabs are added as home, park, my, etc, and every switch
		// goes by tag, so this order does not tie to the button order.
		spec = tabhost.newTabSpec(home).setIndicator(home);
		intent = new Intent(this, HomePageActivity.class);
		spec.setContent(intent);
		tabhost.addTab(spec);

		spec = tabhost.newTabSpec(park).setIndicator(park);
		intent = new Intent(this, ParkActivity.class);
		spec.setContent(intent);
		tabhost.addTab(spec);

		spec = tabhost.newTabSpec(my).setIndicator(my);
		intent = new Intent(this, MyActivity.class);
		spec.setContent(intent);
		tabhost.addTab(spec);

		spec = tabhost.newTabSpec(etc).setIndicator(etc);
		intent = new Intent(this, EtcMainAty.class);
		spec.setContent(intent);
		tabhost.addTab(spec);

		btn_home = (Button) findViewById(R.id.btn_home);
		btn_park = (Button) findViewById(R.id.btn_park);
		btn_etc = (Button) findViewById(R.id.btn_etc);
		btn_my = (Button) findViewById(R.id.btn_my);
		
		btn_home.setOnClickListener(tab_bottom_listener);
		btn_park.setOnClickListener(tab_bottom_listener);
		btn_etc.setOnClickListener(tab_bottom_listener);
		btn_my.setOnClickListener(tab_bottom_listener);
		// Other activities can choose the opening tab by passing the tab label as the "tag" extra.
		String currenttag = getIntent().getStringExtra("tag");
        Log.v("yjc", "tag:"+currenttag);
        
        // A missing extra falls back to the home label, so the code below never calls equals on
        // null.
        if(currenttag == null){
        	currenttag = home;
        }
        
        Log.v("yjc", "tag:"+currenttag);
		tabhost.setCurrentTabByTag(currenttag);
		setCurrentImage(currenttag);
	}
	
	/**
	 * If the tag matches none of the four labels, neither helper runs and every button keeps its
	 * layout appearance.
	 */
	private void setCurrentImage(String currenttag){
		if(currenttag.equals(home)){
			setImage(R.id.btn_home);
			setTextColor(R.id.btn_home);
		}
		else if(currenttag.equals(park)){
			setImage(R.id.btn_park);
			setTextColor(R.id.btn_park);
		}
		else if(currenttag.equals(etc)){
			setImage(R.id.btn_etc);
			setTextColor(R.id.btn_etc);
		}
		else if(currenttag.equals(my)){
			setImage(R.id.btn_my);
			setTextColor(R.id.btn_my);
		}
	}

	/**
	 * All four buttons go back to normalfontcolor first, so only one is ever highlighted; an
	 * unknown id leaves them all normal.
	 */
	private void setTextColor(int viewId)
	{
		btn_home.setTextColor(res.getColor(R.color.normalfontcolor));
		btn_park.setTextColor(res.getColor(R.color.normalfontcolor));
		btn_etc.setTextColor(res.getColor(R.color.normalfontcolor));
		btn_my.setTextColor(res.getColor(R.color.normalfontcolor));
		switch (viewId)
		{
			case R.id.btn_home:
				btn_home.setTextColor(res.getColor(R.color.toplayoutbg));
				break;
			case R.id.btn_park:
				btn_park.setTextColor(res.getColor(R.color.toplayoutbg));
				break;
			case R.id.btn_etc:
				btn_etc.setTextColor(res.getColor(R.color.toplayoutbg));
				break;
			case R.id.btn_my:
				btn_my.setTextColor(res.getColor(R.color.toplayoutbg));
				break;
			default:
		}
	}
	/**
	 * The icon sits in the top slot. Resetting every button before the switch means the previously
	 * selected button loses its pressed icon.
	 */
	@SuppressWarnings("deprecation")
	private void setImage(int viewId)
	{
		btn_home.setCompoundDrawables(null, homenormal, null, null);
		btn_park.setCompoundDrawables(null, parknormal, null, null);
		btn_my.setCompoundDrawables(null, mynormal, null, null);
		btn_etc.setCompoundDrawables(null, etcnormal, null, null);

		switch (viewId)
		{
			case R.id.btn_home:
				btn_home.setCompoundDrawables(null, homepressed, null, null);
				break;
			case R.id.btn_park:
				btn_park.setCompoundDrawables(null, parkpressed, null, null);
				break;
			case R.id.btn_etc:
				btn_etc.setCompoundDrawables(null, etcpressed, null, null);
				break;
			case R.id.btn_my:
				btn_my.setCompoundDrawables(null, mypressed, null, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Each button runs the same three steps: switch the tab by its label, then update icons and
	 * text colors to match.
	 */
	View.OnClickListener tab_bottom_listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_home:
					tabhost.setCurrentTabByTag(home);
					setImage(R.id.btn_home);
					setTextColor(R.id.btn_home);
					break;
				case R.id.btn_park:
					tabhost.setCurrentTabByTag(park);
					setImage(R.id.btn_park);
					setTextColor(R.id.btn_park);
					break;
				case R.id.btn_etc:
					tabhost.setCurrentTabByTag(etc);
					setImage(R.id.btn_etc);
					setTextColor(R.id.btn_etc);
					break;
				case R.id.btn_my:
					tabhost.setCurrentTabByTag(my);
					setImage(R.id.btn_my);
					setTextColor(R.id.btn_my);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v("ytest", "tabonresume");
		// Reports the session start to MobclickAgent; onPause reports the matching end.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
