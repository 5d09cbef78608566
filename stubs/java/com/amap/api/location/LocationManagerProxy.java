// Stand-in for the AMap location client (outside SDK): the location device reports the point given by the
// system property itravel.location ("lat,lng", default 36.049337,103.858267); fixes are posted to the caller's Looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;
	private final Map<AMapLocationListener, Handler> requests = new HashMap<AMapLocationListener, Handler>();

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	// minTime -1 asks for a single fix; a positive minTime repeats the fix at that interval.
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final Handler handler = new Handler(Looper.myLooper());
		requests.put(listener, handler);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (minTime > 0) {
					handler.postDelayed(this, minTime);
				} else {
					requests.remove(listener);
				}
				listener.onLocationChanged(fix(provider));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		Handler handler = requests.remove(listener);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void destroy() {
		for (Handler handler : requests.values()) {
			handler.removeCallbacksAndMessages(null);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	// An unreadable setting means the device has no fix: the location then carries error code 1.
	private static AMapLocation fix(String provider) {
		AMapLocation location = new AMapLocation(provider);
		String[] point = System.getProperty("itravel.location", "36.049337,103.858267").split(",");
		try {
			location.setLatitude(Double.parseDouble(point[0].trim()));
			location.setLongitude(Double.parseDouble(point[1].trim()));
		} catch (RuntimeException e) {
			location.exception = new AMapLocException(1);
		}
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
