// Stand-in for the AMap offline map city (outside SDK): name, data size in bytes and download progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;
	private int state;
	int progress; // 0..100 downloading, 100..200 unzipping; 200 means downloaded

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	public long getSize() {
		return size;
	}

	public int getcompleteCode() {
		return progress > 100 ? progress - 100 : progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
