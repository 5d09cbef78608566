/*
 * Holds one park's map data as a plain mutable record: identifiers, coordinates, space counts, a
 * joined flag, a distance, and text for address, price, remaining time and reservation. Every
 * field is public, so callers can use the fields directly as well as the accessors. The
 * no-argument constructor leaves strings null and numbers zero or false, while the twelve-argument
 * constructor fills every field in declaration order.
 */
package com.dralatec.tools;

/** A park as the home map shows it. */
public class LigthPark {
	public String parkid;
	public String parkname;
	public double longitude;
	public double latitude;
	/**
	 * Nothing here ties remainspace to totalspace; each is set on its own.
	 */
	public int totalspace;
	public int remainspace;
	public boolean isjoin;
	public double currentdistance;
	public String address;
	/**
	 * Price and remaining time are kept as strings and are never parsed in this class.
	 */
	public String bookprice;
	public String remaintime;
	public String reservationid;

	public LigthPark() {
	}

	public LigthPark(String parkid, String parkname, double longitude, double latitude, int totalspace,
			int remainspace, boolean isjoin, double currentdistance, String address, String bookprice,
			String remaintime, String reservationid) {
		this.parkid = parkid;
		this.parkname = parkname;
		this.longitude = longitude;
		this.latitude = latitude;
		this.totalspace = totalspace;
		this.remainspace = remainspace;
		this.isjoin = isjoin;
		this.currentdistance = currentdistance;
		this.address = address;
		this.bookprice = bookprice;
		this.remaintime = remaintime;
		this.reservationid = reservationid;
	}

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

	/**
	 * longitude, latitude and totalspace have setters but no getters, and currentdistance has no
	 * accessor at all; read them through the public fields.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTotalspace(int totalspace) {
		this.totalspace = totalspace;
	}

	public int getRemainspace() {
		return remainspace;
	}

	public void setRemainspace(int remainspace) {
		this.remainspace = remainspace;
	}

	/**
	 * The name isIsjoin follows the bean rule for a boolean field that is itself called isjoin.
	 */
	public boolean isIsjoin() {
		return isjoin;
	}

	public void setIsjoin(boolean isjoin) {
		this.isjoin = isjoin;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBookprice() {
		return bookprice;
	}

	public void setBookprice(String bookprice) {
		this.bookprice = bookprice;
	}

	public String getRemaintime() {
		return remaintime;
	}

	public void setRemaintime(String remaintime) {
		this.remaintime = remaintime;
	}

	public String getReservationid() {
		return reservationid;
	}

	public void setReservationid(String reservationid) {
		this.reservationid = reservationid;
	}
}
