/*
 * Stand-in for the navigation SDK's guide-list item (obfuscated name e); it fills the fields of
 * NaviGuideItem.
 */
package com.amap.api.navi.model;

import com.autonavi.tbt.NaviGuideItem;

public class e extends NaviGuideItem {
	public void a(final String name) {
		this.m_Name = name;
	}

	public void a(final int length) {
		this.m_Length = length;
	}

	public void b(final int icon) {
		this.m_Icon = icon;
	}

	public void c(final int time) {
		this.m_Time = time;
	}

	public void a(final NaviLatLng point) {
		this.m_Latitude = point.getLatitude();
		this.m_Longitude = point.getLongitude();
	}
}
