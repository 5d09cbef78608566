/*
 * Shows the prompts of a running AMapNavi session as growing text in a scroll view. onCreate
 * builds the view, starts the voice controller, registers it and this activity as navigation
 * listeners, and then starts GPS navigation. Each navigation text is appended in
 * onGetNavigationText. onDestroy stops navigation and unregisters this activity.
 */
package com.dralatec.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.TTSController;

// Navigation along the route last computed by AMapNavi: its prompts are shown here and spoken by the voice module
public class NaviActivity extends Activity implements AMapNaviListener {
	// 0: started from HomePageActivity, back goes to the home tab; else back to the caller
	private int activityindex;
	private TextView guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras, because getExtras returns null when there are none. A
		// missing activityindex reads as 0, which sends back to the home tab.
		activityindex = getIntent().getExtras().getInt("activityindex");
		guide = new TextView(this);
		guide.setTextSize(20);
		guide.setPadding(30, 30, 30, 30);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(guide);
		setContentView(scroll);

		TTSController tts = TTSController.getInstance(this);
		tts.init();
		tts.startSpeaking();
		// Both listeners are registered before startNavi, so they receive the first prompts of the
		// session.
		AMapNavi navi = AMapNavi.getInstance(this);
		navi.setAMapNaviListener(tts);
		navi.setAMapNaviListener(this);
		navi.startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// The prompt type is ignored. The first text is added bare, and each later one follows a
		// Chinese comma and a line break.
		guide.append(guide.length() == 0 ? text : "，\n" + text);
	}

	@Override
	public void onBackPressed() {
		if (activityindex == 0) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("tag", getResources().getString(R.string.home));
			// With CLEAR_TOP, an existing home tab activity in the task is brought forward, and
			// the activities above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AMapNavi navi = AMapNavi.getInstance(this);
		// Stopping here means that leaving this screen ends guidance. Removing the listener keeps
		// the finished activity from receiving further callbacks.
		navi.stopNavi();
		navi.removeAMapNaviListener(this);
	}

	/**
	 * This and the following callbacks do nothing here; they exist because AMapNaviListener
	 * requires them.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
