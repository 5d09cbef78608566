// Stand-in for the AMap location error (outside SDK): error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
