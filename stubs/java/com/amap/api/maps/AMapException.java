// Stand-in for the AMap map error (outside SDK): a checked exception of the offline map calls.
package com.amap.api.maps;

public class AMapException extends Exception {
}
