// Stand-in for the AMap screen projection (outside SDK): Web-Mercator at the camera's zoom, the camera target
// at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		double scale = worldSize(camera.zoom);
		return new Point((int) Math.round((x(point.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
				(int) Math.round((y(point.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = worldSize(camera.zoom);
		double wx = x(camera.target.longitude) + (point.x - width / 2.0) / scale;
		double wy = y(camera.target.latitude) + (point.y - height / 2.0) / scale;
		return new LatLng(latitude(wy), wx * 360 - 180);
	}

	// World size in pixels at a zoom level; x and y are world coordinates in 0..1.
	static double worldSize(double zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
