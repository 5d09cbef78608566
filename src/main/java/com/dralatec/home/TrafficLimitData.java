/*
 * A plain holder of six text fields with a getter and setter each; nothing is parsed, checked or
 * derived.
 */
package com.dralatec.home;

/**
 * Every field is null until set, and each keeps its text exactly as given, so any date or time
 * format comes from whoever fills it.
 */
public class TrafficLimitData {
	private String date;
	private String week;
	private String limitcontent;
	private String limittime;
	private String limitarea;
	private String temp_limit;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getLimitcontent() {
		return limitcontent;
	}
	public void setLimitcontent(String limitcontent) {
		this.limitcontent = limitcontent;
	}
	public String getLimittime() {
		return limittime;
	}
	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}
	public String getLimitarea() {
		return limitarea;
	}
	public void setLimitarea(String limitarea) {
		this.limitarea = limitarea;
	}
	public String getTemp_limit() {
		return temp_limit;
	}
	public void setTemp_limit(String temp_limit) {
		this.temp_limit = temp_limit;
	}
}
