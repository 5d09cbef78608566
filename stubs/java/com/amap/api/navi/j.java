/*
 * Stand-in for the navigation SDK's navigation-engine interface (obfuscated name j), with the
 * calls WalkNaviManager implements.
 */
package com.amap.api.navi;

import android.location.Location;

import com.autonavi.tbt.NaviGuideItem;

public interface j {
	int startEmulatorNavi();

	int startGPSNavi();

	void pauseNavi();

	void resumeNavi();

	void stopNavi();

	int playNaviManual();

	void setGPSInfo(int type, double latitude, double longitude, double bearing, double speed, int accuracy, int n7, int n8, int n9, int n10, int n11);

	void setGpsInfo(int type, Location location);

	int reroute(int n, int n2);

	NaviGuideItem[] getNaviGuideList();

	void setEmulatorSpeed(int kmh);

	void setNetRequestState(int type, int id, int state);
}
