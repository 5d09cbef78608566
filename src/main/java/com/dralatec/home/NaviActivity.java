package com.dralatec.home;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.umeng.analytics.MobclickAgent;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.tools.TTSController;

import java.util.List;

// Guidance along the route last computed by AMapNavi, shown and spoken leg by leg
public class NaviActivity extends Activity {
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	// 0: started from HomePageActivity, back goes to the home tab; else back to the caller
	private int activityindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityindex = getIntent().getExtras().getInt("activityindex");
		List<NaviLatLng> points = AMapNavi.getInstance(this).getNaviPath().getCoordList();
		StringBuilder guide = new StringBuilder("开始导航");
		float[] result = new float[2];
		for (int i = 1; i < points.size(); i++) {
			NaviLatLng from = points.get(i - 1);
			NaviLatLng to = points.get(i);
			Location.distanceBetween(from.getLatitude(), from.getLongitude(),
					to.getLatitude(), to.getLongitude(), result);
			int sector = Math.round((result[1] + 360) % 360 / 45) % 8;
			guide.append("，\n向").append(DIRECTIONS[sector]).append("行驶");
			if (result[0] < 1000) {
				guide.append((int) result[0]).append("米");
			} else {
				guide.append(String.format("%.1f公里", result[0] / 1000));
			}
		}
		guide.append("，\n到达目的地");

		TextView text = new TextView(this);
		text.setTextSize(20);
		text.setPadding(30, 30, 30, 30);
		text.setText(guide);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);

		// the voice module speaks navigation texts as the engine hands them out
		TTSController tts = TTSController.getInstance(this);
		tts.init();
		tts.startSpeaking();
		tts.onGetNavigationText(1, guide.toString());
	}

	@Override
	public void onBackPressed() {
		if (activityindex == 0) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("tag", getResources().getString(R.string.home));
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
}
