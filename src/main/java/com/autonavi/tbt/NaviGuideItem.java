package com.autonavi.tbt;

/**
 * One entry of WalkNaviManager.getNaviGuideList: a step's road, length in metres, turn code, time in
 * seconds and end point.
 */
public class NaviGuideItem {
	public String m_Name;
	public int m_Length;
	public int m_Icon;
	public int m_Time;
	public double m_Latitude;
	public double m_Longitude;
}
