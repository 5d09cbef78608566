// Stand-in for the AMap marker image (outside SDK): remembers what the image is made from (a View, a resource id or a hue).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}
}
