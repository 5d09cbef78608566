// Stand-in for the AMap navigation progress report (outside SDK): the app reads none of its fields.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
