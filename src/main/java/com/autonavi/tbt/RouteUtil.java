package com.autonavi.tbt;

import com.amap.api.navi.model.NaviLatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route helpers for WalkNaviManager: request and reply text, distances in metres on a sphere, and
 * the spoken forms of distance and duration.
 */
public class RouteUtil {
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * "lon,lat" with six decimals, the order the web service reads.
	 */
	public static String toLocationString(final NaviLatLng point) {
		return String.format(Locale.US, "%.6f,%.6f", point.getLongitude(), point.getLatitude());
	}

	/**
	 * Unpacks a gzip body; a broken stream gives what could be read before the fault.
	 */
	public static byte[] gunzip(final byte[] data) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			final byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * 0 for an empty or malformed number.
	 */
	public static int parseInt(final String s) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * 0 for an empty or malformed number.
	 */
	public static double parseDouble(final String s) {
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Throws when the field is missing.
	 */
	public static String getString(final JSONObject json, final String key) throws JSONException {
		return json.getString(key);
	}

	/**
	 * Reads a "lon,lat;lon,lat;..." field into points. Parts that are not pairs are skipped, so a
	 * missing field or "[]" gives an empty list, never null.
	 */
	public static List<NaviLatLng> parsePolyline(final JSONObject json, final String key) {
		final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		for (final String pair : json.optString(key).split(";")) {
			final String[] lonLat = pair.split(",");
			if (lonLat.length == 2) {
				points.add(new NaviLatLng(parseDouble(lonLat[1]), parseDouble(lonLat[0])));
			}
		}
		return points;
	}

	public static NaviLatLng getCenter(final double minLat, final double minLon, final double maxLat, final double maxLon) {
		return new NaviLatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2);
	}

	/**
	 * Great-circle distance in whole metres.
	 */
	public static int getDistance(final NaviLatLng from, final NaviLatLng to) {
		return (int) Math.round(metres(from, to));
	}

	private static double metres(final NaviLatLng from, final NaviLatLng to) {
		final double lat1 = Math.toRadians(from.getLatitude());
		final double lat2 = Math.toRadians(to.getLatitude());
		final double sinLat = Math.sin((lat2 - lat1) / 2);
		final double sinLon = Math.sin(Math.toRadians(to.getLongitude() - from.getLongitude()) / 2);
		final double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * Initial bearing from the first point to the second, in degrees from north, 0 to 360.
	 */
	public static double getBearing(final double lat1, final double lon1, final double lat2, final double lon2) {
		final double phi1 = Math.toRadians(lat1);
		final double phi2 = Math.toRadians(lat2);
		final double dLon = Math.toRadians(lon2 - lon1);
		final double y = Math.sin(dLon) * Math.cos(phi2);
		final double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/**
	 * A new point the given metres from "from" along the straight line to "to", stopping at "to".
	 */
	public static NaviLatLng moveTowards(final NaviLatLng from, final NaviLatLng to, final int metres) {
		final double distance = metres(from, to);
		final double part = distance == 0 ? 0 : Math.min(1, metres / distance);
		return new NaviLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * part, from.getLongitude() + (to.getLongitude() - from.getLongitude()) * part);
	}

	/**
	 * Spoken distance: metres below 1 km ("350米"), else kilometres with one decimal ("1.5公里",
	 * "2公里").
	 */
	public static String toSpokenText(final int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		final String km = String.format(Locale.US, "%.1f", metres / 1000.0);
		return (km.endsWith(".0") ? km.substring(0, km.length() - 2) : km) + "公里";
	}

	/**
	 * Duration as "h:mm", rounded up to whole minutes.
	 */
	public static String formatDuration(final int seconds) {
		final int minutes = (seconds + 59) / 60;
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Spoken duration from formatDuration's "h:mm": "1小时5分钟", "12分钟", "2小时".
	 */
	public static String toSpokenText(final String duration) {
		final String[] parts = duration.split(":");
		final int hours = parseInt(parts[0]);
		final int minutes = parseInt(parts[1]);
		return (hours > 0 ? hours + "小时" : "") + (minutes > 0 || hours == 0 ? minutes + "分钟" : "");
	}
}
