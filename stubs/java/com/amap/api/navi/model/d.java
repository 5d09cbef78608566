/*
 * Stand-in for the navigation SDK's route step (obfuscated name d): texts from the reply, distance
 * and duration, the step's polyline and the range it covers in the route's flat point list.
 */
package com.amap.api.navi.model;

import java.util.List;

public class d {
	private String instruction;
	private String orientation;
	private String road;
	private String action;
	private String assistantAction;
	private int distance;
	private int duration;
	private int start;
	private int end;
	private List<NaviLatLng> points;

	public void b(final String instruction) {
		this.instruction = instruction;
	}

	public void e(final String orientation) {
		this.orientation = orientation;
	}

	public void a(final String road) {
		this.road = road;
	}

	public void c(final String action) {
		this.action = action;
	}

	public void d(final String assistantAction) {
		this.assistantAction = assistantAction;
	}

	public void c(final int distance) {
		this.distance = distance;
	}

	public void d(final int duration) {
		this.duration = duration;
	}

	public void a(final int start) {
		this.start = start;
	}

	/**
	 * Inclusive end index.
	 */
	public void b(final int end) {
		this.end = end;
	}

	public void a(final List<NaviLatLng> points) {
		this.points = points;
	}

	public String a() {
		return this.road;
	}

	public String b() {
		return this.action;
	}

	public String c() {
		return this.assistantAction;
	}

	public int d() {
		return this.start;
	}

	public int e() {
		return this.end;
	}

	public int f() {
		return this.distance;
	}

	public int g() {
		return this.duration;
	}

	public List<NaviLatLng> h() {
		return this.points;
	}
}
