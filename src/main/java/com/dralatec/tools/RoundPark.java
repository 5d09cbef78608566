package com.dralatec.tools;

/** A park near the one shown in the park detail. */
public class RoundPark {
	private String parkid;
	private String parkname;
	private int remainspqce;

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

	public int getRemainspqce() {
		return remainspqce;
	}

	public void setRemainspqce(int remainspqce) {
		this.remainspqce = remainspqce;
	}
}
