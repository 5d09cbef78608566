/*
 * Filters map points to those within a given straight-line distance of a centre, using the AMap
 * distance helper, and sorts parks by their stored current distance.
 */
package com.dralatec.park;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dralatec.tools.Park;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhoAreInMyRange {
	private int range;
	private List<LatLng> parkpoints;
	private LatLng user_center;
	
	public WhoAreInMyRange(List<LatLng> parkpoints, LatLng user_center, int range) {
		super();
		this.range = range;
		this.parkpoints = parkpoints;
		this.user_center = user_center;  
		// Checked after the fields are set; it throws an Error, not an Exception, so catch
		// (Exception) blocks do not stop it.
		if (parkpoints == null) {
			throw new Error("the park points is null");
		}
	}
	
	public boolean IsInMyRange(LatLng park_point, LatLng user_location, int range) {
		// The metre distance is truncated before comparing, so 100.9 becomes 100 and counts as
		// within a range of 100.
		int distance = (int) AMapUtils.calculateLineDistance(park_point, user_location);
		if(distance <= range) {
			return true;
		}
		return false;
	}
	
	public List<LatLng> GetParkPointsInMyRang() {
		List<LatLng> inrang = new ArrayList<LatLng>();
		for(int i = 0; i < parkpoints.size(); i++) {
			if(IsInMyRange(parkpoints.get(i), user_center, range)){
				inrang.add(parkpoints.get(i));
			}
		}
		// No matches gives null, not an empty list, so callers must check for null.
		if (inrang.isEmpty()) {
			inrang = null;
		}
		return inrang;
	}

	public static List<Park> Order_by_distance(List<Park> parks) {
		// Sorts the given list in place, nearest first, and returns that same list; -1 distances
		// sort before all non-negative ones.
		Collections.sort(parks, new Comparator<Park>() {
			@Override
			public int compare(Park one_park, Park another_park) {
				return Double.compare(one_park.getCurrentdistance(),
						another_park.getCurrentdistance());
			}
		});
		return parks;	
	}
	
	public static double getdistence(LatLng point, LatLng center) {
		return AMapUtils.calculateLineDistance(
				point, center);
	}

}
