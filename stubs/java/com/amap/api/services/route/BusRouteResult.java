// Stand-in for the AMap bus route search result (outside SDK): the app searches no bus routes.
package com.amap.api.services.route;

public class BusRouteResult {
}
