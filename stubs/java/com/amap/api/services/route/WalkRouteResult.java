// Stand-in for the AMap walking route search result (outside SDK): the app searches no walking routes here.
package com.amap.api.services.route;

public class WalkRouteResult {
}
