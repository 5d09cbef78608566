// Stand-in for the AMap navigation view listener (outside SDK): the buttons of a navigation view.
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onNaviCancel();

	void onNaviMapMode(int mode);

	void onNaviSetting();

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();
}
