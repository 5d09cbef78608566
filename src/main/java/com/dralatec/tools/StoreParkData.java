/*
 * Records a stored park's id, name, address, and remaining and total space counts, with bean
 * accessors; a new instance starts with null strings and zero counts.
 */
package com.dralatec.tools;

/** A park the user has stored. */
public class StoreParkData {
	/**
	 * Only parkid is public, so it can also be read or written directly, unlike the other four
	 * fields.
	 */
	public String parkid;
	private String parkname;
	private String address;
	private int remainspace;
	private int totalspace;

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRemainspace() {
		return remainspace;
	}

	public void setRemainspace(int remainspace) {
		this.remainspace = remainspace;
	}

	public int getTotalspace() {
		return totalspace;
	}

	public void setTotalspace(int totalspace) {
		this.totalspace = totalspace;
	}
}
