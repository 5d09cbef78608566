// Stand-in for the AMap drive route overlay (outside SDK): puts markers at the route's ends on the map and fits
// the route in the view (the stand-in map draws no lines).
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap overlay, addToMap adds only a green start marker and a red end marker, with no
 * route polyline, and the Context argument is ignored.
 */
public class DrivingRouteOverlay {
	private static final int SPAN_PADDING = 50;

	private final AMap aMap;
	private final DrivePath path;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private final List<Marker> markers = new ArrayList<Marker>();

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	public void addToMap() {
		addMarker(start, 120f);
		addMarker(end, 0f);
	}

	private void addMarker(LatLonPoint point, float hue) {
		markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(point))
				.icon(BitmapDescriptorFactory.defaultMarker(hue))));
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder().include(toLatLng(start)).include(toLatLng(end));
		for (LatLonPoint point : path.getPolyline()) {
			builder.include(toLatLng(point));
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
