// Stand-in for the AMap location fix (outside SDK): an android.location.Location with the device's error state.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	AMapLocException exception = new AMapLocException(0);

	AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
