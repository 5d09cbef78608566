// Stand-in for the AMap camera change (outside SDK): a new target and/or zoom, or a box to fit in the view.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	// A null target or a NaN zoom keeps the camera's own.
	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition camera, int width, int height) {
		LatLng newTarget = target != null ? target : camera.target;
		double newZoom = Float.isNaN(zoom) ? camera.zoom : zoom;
		if (bounds != null) {
			double west = Projection.x(bounds.southwest.longitude);
			double east = Projection.x(bounds.northeast.longitude);
			double north = Projection.y(bounds.northeast.latitude);
			double south = Projection.y(bounds.southwest.latitude);
			newTarget = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
			double fit = Math.min((width - 2 * padding) / Projection.worldSize(0) / (east - west),
					(height - 2 * padding) / Projection.worldSize(0) / (south - north));
			if (fit > 0) {
				newZoom = Math.log(fit) / Math.log(2);
			}
		}
		return new CameraPosition(newTarget, (float) newZoom);
	}
}
