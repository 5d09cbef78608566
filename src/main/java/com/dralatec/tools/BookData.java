/*
 * A single shared holder for the booking in progress. getInstance creates it on the first call and
 * returns that same object on every later call, so all the screens read and write one set of
 * fields. Values stay until they are overwritten, and nothing clears them between bookings. price
 * and maxremaintime are stored as text and never parsed here.
 */
package com.dralatec.tools;

/** The park space being booked, shared by the booking screens. */
public class BookData {
	/**
	 * Null until the first getInstance call, then held for the life of the process.
	 */
	private static BookData instance;

	private String parkname;
	private String parkaddress;
	private String parkid;
	private String orderid;
	private String price;
	private String reservationid;
	private String maxremaintime;

	public static BookData getInstance() {
		// Lazy creation, so nothing is allocated until a screen first asks for the booking.
		if (instance == null) {
			instance = new BookData();
		}
		return instance;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getParkaddress() {
		return parkaddress;
	}

	public void setParkaddress(String parkaddress) {
		this.parkaddress = parkaddress;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReservationid() {
		return reservationid;
	}

	public void setReservationid(String reservationid) {
		this.reservationid = reservationid;
	}

	public String getMaxremaintime() {
		return maxremaintime;
	}

	public void setMaxremaintime(String maxremaintime) {
		this.maxremaintime = maxremaintime;
	}
}
