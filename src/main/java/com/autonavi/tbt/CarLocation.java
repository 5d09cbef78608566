package com.autonavi.tbt;

/**
 * A reported position: heading in degrees, speed in metres per second, and match status 1 when the
 * location matched the route, else 0.
 */
public class CarLocation {
	public int m_CarDir;
	public double m_Latitude;
	public double m_Longitude;
	public int m_Speed;
	public int m_MatchStatus;
}
