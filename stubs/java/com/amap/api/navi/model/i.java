/*
 * Stand-in for the navigation SDK's walking route (obfuscated name i): total distance and
 * duration, start point, bounding box, centre and bounds, the flat point list and the steps.
 */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

public class i {
	private int distance;
	private int duration;
	private int stepCount;
	private NaviLatLng start;
	// The box starts inverted, so that the first point sets both corners.
	private final NaviLatLng max = new NaviLatLng(-90, -180);
	private final NaviLatLng min = new NaviLatLng(90, 180);
	private NaviLatLng center;
	private LatLngBounds bounds;
	private List<NaviLatLng> points;
	private List<d> steps;

	public void a(final int distance) {
		this.distance = distance;
	}

	public void c(final int duration) {
		this.duration = duration;
	}

	public void d(final int stepCount) {
		this.stepCount = stepCount;
	}

	public void a(final NaviLatLng start) {
		this.start = start;
	}

	public void c(final NaviLatLng center) {
		this.center = center;
	}

	public void a(final LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public void c(final List<NaviLatLng> points) {
		this.points = points;
	}

	public void b(final List<d> steps) {
		this.steps = steps;
	}

	public NaviLatLng a() {
		return this.start;
	}

	/**
	 * The north-east corner of the bounding box, grown in place.
	 */
	public NaviLatLng c() {
		return this.max;
	}

	/**
	 * The south-west corner of the bounding box, grown in place.
	 */
	public NaviLatLng d() {
		return this.min;
	}

	public List<d> e() {
		return this.steps;
	}

	public List<NaviLatLng> f() {
		return this.points;
	}

	public int g() {
		return this.distance;
	}

	public int h() {
		return this.duration;
	}

	public int i() {
		return this.stepCount;
	}
}
