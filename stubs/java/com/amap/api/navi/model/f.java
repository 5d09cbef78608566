/*
 * Stand-in for the navigation SDK's navigation info (obfuscated name f): position, roads, turn
 * code, remaining distances (metres) and times (seconds) of the route and of the current step,
 * heading and progress. Distances and times are read back through d() to g().
 */
package com.amap.api.navi.model;

public class f {
	public double m_Latitude;
	public double m_Longitude;
	/**
	 * 1 live guidance or its start, 2 emulation.
	 */
	private int type;
	/**
	 * Set to -1 (none) by every caller.
	 */
	private int valueB;
	/**
	 * Set to 0 (none) by every caller.
	 */
	private int valueL;
	private String road;
	private String nextRoad;
	private int icon;
	private int routeRemainDistance;
	private int routeRemainTime;
	private int stepRemainDistance;
	private int stepRemainTime;
	private int direction;
	private int step;
	private int point;

	public void a(final double latitude) {
		this.m_Latitude = latitude;
	}

	public void b(final double longitude) {
		this.m_Longitude = longitude;
	}

	public void a(final int type) {
		this.type = type;
	}

	public void b(final int value) {
		this.valueB = value;
	}

	public void l(final int value) {
		this.valueL = value;
	}

	public void a(final String road) {
		this.road = road;
	}

	public void b(final String nextRoad) {
		this.nextRoad = nextRoad;
	}

	public void e(final int icon) {
		this.icon = icon;
	}

	public void f(final int distance) {
		this.routeRemainDistance = distance;
	}

	public void g(final int time) {
		this.routeRemainTime = time;
	}

	public void h(final int distance) {
		this.stepRemainDistance = distance;
	}

	public void i(final int time) {
		this.stepRemainTime = time;
	}

	public void j(final int direction) {
		this.direction = direction;
	}

	public void k(final int step) {
		this.step = step;
	}

	public void m(final int point) {
		this.point = point;
	}

	public int d() {
		return this.routeRemainDistance;
	}

	public int e() {
		return this.routeRemainTime;
	}

	public int f() {
		return this.stepRemainDistance;
	}

	public int g() {
		return this.stepRemainTime;
	}
}
