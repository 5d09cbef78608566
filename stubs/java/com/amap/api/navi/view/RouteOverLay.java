// Stand-in for the AMap navigation route overlay (outside SDK): puts markers at the route's ends on the map
// (the stand-in map draws no lines).
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap overlay, addToMap adds only a green start marker and a red end marker and draws
 * no route line.
 */
public class RouteOverLay {
	private final AMap aMap;
	private AMapNaviPath path;
	private final List<Marker> markers = new ArrayList<Marker>();

	public RouteOverLay(AMap aMap, AMapNaviPath path) {
		this.aMap = aMap;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		List<NaviLatLng> points = path.getCoordList();
		addMarker(points.get(0), 120f);
		addMarker(points.get(points.size() - 1), 0f);
	}

	private void addMarker(NaviLatLng point, float hue) {
		markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
				.icon(BitmapDescriptorFactory.defaultMarker(hue))));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}
}
