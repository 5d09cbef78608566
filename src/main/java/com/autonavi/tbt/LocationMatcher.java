package com.autonavi.tbt;

import android.location.Location;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * Snaps live locations to the current route while navigation is on. Matching only moves forward:
 * it takes the nearest of the segments from the last matched one on, and reset starts it again from
 * the route start. A location farther than OFF_ROUTE_METRES from them is off route: the first such
 * one is returned flagged and spoken to the frame, and then the matcher is rerouting and matches
 * nothing until a route reply ends that (setRerouting(false)).
 */
public class LocationMatcher {
	private static final int OFF_ROUTE_METRES = 30;
	private static LocationMatcher sInstance = null;
	private FrameForTBT frame;
	private com.amap.api.navi.model.i route;
	private boolean naviEnabled = false;
	private boolean rerouting = false;
	/**
	 * Index of the route point that starts the last matched segment.
	 */
	private int segment = 0;

	private LocationMatcher(final FrameForTBT frame) {
		this.frame = frame;
	}

	/**
	 * The frame is used only when no instance exists yet.
	 */
	public static synchronized LocationMatcher getInstance(final FrameForTBT frame) {
		if (sInstance == null) {
			sInstance = new LocationMatcher(frame);
		}
		return sInstance;
	}

	public void destroy() {
		synchronized (LocationMatcher.class) {
			sInstance = null;
		}
		this.frame = null;
		this.route = null;
	}

	public void setRerouting(final boolean rerouting) {
		this.rerouting = rerouting;
	}

	public void setRoute(final com.amap.api.navi.model.i route) {
		this.route = route;
		this.segment = 0;
	}

	public void setNaviEnabled(final boolean enabled) {
		this.naviEnabled = enabled;
	}

	public void reset() {
		this.segment = 0;
	}

	/**
	 * The match of one location: step, segment start point, snapped point, segment heading and the
	 * location's speed in whole metres per second. Null while navigation is off, while rerouting,
	 * and without a route to match on.
	 */
	public com.amap.api.navi.model.a match(final Location location, final int type) {
		if (!this.naviEnabled || this.rerouting || this.route == null || this.route.f() == null) {
			return null;
		}
		final List<NaviLatLng> points = this.route.f();
		final NaviLatLng here = new NaviLatLng(location.getLatitude(), location.getLongitude());
		int best = -1;
		NaviLatLng snapped = null;
		int distance = 0;
		for (int k = this.segment; k < points.size() - 1; ++k) {
			final NaviLatLng onSegment = project(here, points.get(k), points.get(k + 1));
			final int d = RouteUtil.getDistance(here, onSegment);
			if (best < 0 || d < distance) {
				best = k;
				snapped = onSegment;
				distance = d;
			}
		}
		if (best < 0) {
			return null;
		}
		final com.amap.api.navi.model.a result = new com.amap.api.navi.model.a();
		result.a(stepOf(best));
		result.b(best);
		result.c((int) location.getSpeed());
		result.d((int) RouteUtil.getBearing(points.get(best).getLatitude(), points.get(best).getLongitude(), points.get(best + 1).getLatitude(), points.get(best + 1).getLongitude()));
		result.a(snapped);
		result.a(distance > OFF_ROUTE_METRES);
		if (distance > OFF_ROUTE_METRES) {
			this.rerouting = true;
			this.frame.playNaviSound(2, "您已偏离路线");
		}
		else {
			this.segment = best;
		}
		return result;
	}

	/**
	 * The step whose point range holds the point index, 0 when none does.
	 */
	private int stepOf(final int pointIndex) {
		final List<com.amap.api.navi.model.d> steps = this.route.e();
		for (int k = 0; steps != null && k < steps.size(); ++k) {
			if (pointIndex >= steps.get(k).d() && pointIndex <= steps.get(k).e()) {
				return k;
			}
		}
		return 0;
	}

	/**
	 * The point of segment a-b nearest to p, on a local flat projection (fine for walking
	 * distances).
	 */
	private static NaviLatLng project(final NaviLatLng p, final NaviLatLng a, final NaviLatLng b) {
		final double scale = Math.cos(Math.toRadians(a.getLatitude()));
		final double dx = (b.getLongitude() - a.getLongitude()) * scale;
		final double dy = b.getLatitude() - a.getLatitude();
		final double length2 = dx * dx + dy * dy;
		double t = length2 == 0 ? 0 : ((p.getLongitude() - a.getLongitude()) * scale * dx + (p.getLatitude() - a.getLatitude()) * dy) / length2;
		t = Math.max(0, Math.min(1, t));
		return new NaviLatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()), a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
	}
}
