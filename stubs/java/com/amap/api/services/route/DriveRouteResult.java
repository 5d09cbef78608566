// Stand-in for the AMap drive route search result (outside SDK): the found paths and the query's end points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> paths = new ArrayList<DrivePath>();
	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;

	DriveRouteResult(DrivePath path, LatLonPoint startPos, LatLonPoint targetPos) {
		paths.add(path);
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
