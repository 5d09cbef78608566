/*
 * Stand-in for the navigation SDK's network callback (obfuscated name i). NetRequest hands it each
 * reply and each request state (1 done, 2 failed); the caller forwards them to
 * WalkNaviManager.onRouteResponse and setNetRequestState.
 */
package com.amap.api.navi;

public interface i {
	void onNetResponse(int type, int id, byte[] data, int length);

	void setNetRequestState(int type, int id, int state);
}
