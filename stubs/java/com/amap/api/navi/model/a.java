/*
 * Stand-in for the navigation SDK's location match result (obfuscated name a): step and point
 * index, speed, heading, the matched point and whether the location is off the route.
 */
package com.amap.api.navi.model;

public class a {
	private int step;
	private int point;
	private int speed;
	private int direction;
	private boolean offRoute;
	private NaviLatLng location;

	public void a(final int step) {
		this.step = step;
	}

	public void b(final int point) {
		this.point = point;
	}

	public void c(final int speed) {
		this.speed = speed;
	}

	public void d(final int direction) {
		this.direction = direction;
	}

	public void a(final boolean offRoute) {
		this.offRoute = offRoute;
	}

	public void a(final NaviLatLng location) {
		this.location = location;
	}

	public int a() {
		return this.step;
	}

	public boolean b() {
		return this.offRoute;
	}

	public int c() {
		return this.point;
	}

	public int d() {
		return this.speed;
	}

	public int e() {
		return this.direction;
	}

	public NaviLatLng f() {
		return this.location;
	}
}
