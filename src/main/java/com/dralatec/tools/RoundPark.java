/*
 * Carries a nearby park's id, name and remaining space count through bean accessors; a new
 * instance has null strings and zero spaces until the setters run.
 */
package com.dralatec.tools;

/** A park near the one shown in the park detail. */
public class RoundPark {
	private String parkid;
	private String parkname;
	private int remainspace;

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

	public int getRemainspace() {
		return remainspace;
	}

	public void setRemainspace(int remainspace) {
		this.remainspace = remainspace;
	}
}
