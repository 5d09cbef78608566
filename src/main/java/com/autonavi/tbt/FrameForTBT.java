package com.autonavi.tbt;

/**
 * Implemented by the caller of WalkNaviManager to receive route request states, navigation info,
 * spoken prompts and the walker's position.
 */
public interface FrameForTBT {
	/**
	 * 1 route ready, 3 network failure, 4 API error reply, 5 empty or unusable reply, 13 to 19 the
	 * API error codes of WalkNaviManager.hasApiError.
	 */
	void setRouteRequestState(int state);

	void updateNaviInfo(com.amap.api.navi.model.f info);

	/**
	 * type 1: a repeated prompt or the end of emulation; type 2: guidance.
	 */
	void playNaviSound(int type, String text);

	void offRoute();

	void carLocationChange(CarLocation location);

	void endEmulatorNavi();
}
