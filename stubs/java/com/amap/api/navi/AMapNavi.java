// Stand-in for the AMap navigation engine (outside SDK): a drive route is the straight polyline from the first
// start point through the way points to the first end point; listeners are told on the main Looper. Navigation
// along it gives one voice prompt per leg (heading and length) and then the arrival.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which speaks prompts as the position advances, startNavi posts every prompt and
 * the arrival in one main-Looper task, so stopNavi only silences what a listener has not yet
 * reached in that task; no location, info, init or failure callback is ever made, and an empty
 * start or end list returns false.
 */
public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int GPSNaviMode = 1;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private static AMapNavi sInstance;
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviPath naviPath;
	private boolean navigating;

	public static synchronized AMapNavi getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMapNavi();
		}
		return sInstance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from.isEmpty() || to.isEmpty()) {
			return false;
		}
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		naviPath = new AMapNaviPath(points);
		handler.post(() -> {
			for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
				listener.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	public boolean startNavi(final int type) {
		if (naviPath == null) {
			return false;
		}
		final List<String> texts = new ArrayList<String>();
		texts.add("开始导航");
		List<NaviLatLng> points = naviPath.getCoordList();
		float[] result = new float[2];
		for (int i = 1; i < points.size(); i++) {
			Location.distanceBetween(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(),
					points.get(i).getLatitude(), points.get(i).getLongitude(), result);
			String length = result[0] < 1000 ? (int) result[0] + "米" : String.format("%.1f公里", result[0] / 1000);
			texts.add("向" + DIRECTIONS[Math.round((result[1] + 360) % 360 / 45) % 8] + "行驶" + length);
		}
		texts.add("到达目的地");
		navigating = true;
		handler.post(() -> {
			for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
				listener.onStartNavi(type);
			}
			for (String text : texts) {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					if (navigating) {
						listener.onGetNavigationText(1, text);
					}
				}
			}
			for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
				if (navigating) {
					listener.onArriveDestination();
				}
			}
			navigating = false;
		});
		return true;
	}

	public void stopNavi() {
		navigating = false;
	}
}
