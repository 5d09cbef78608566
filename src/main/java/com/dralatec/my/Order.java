/*
 * A serializable holder for one order, filled through its setters and read back through its
 * getters, with no logic of its own. Every field is text except state, so amounts and times keep
 * whatever form the caller gave them and are never parsed here. Because the class is Serializable,
 * each field must stay a serializable type (String and int are) or writing the object into an
 * extra fails. No serialVersionUID is declared, so Java derives one from the class's shape.
 */
package com.dralatec.my;

import java.io.Serializable;

/** One order of the user, as listed by the order screens and passed to MyOrderScaning as extra "order". */
public class Order implements Serializable {
	private String orderid;
	private String orderuuid;
	private String parkid;
	private String parkname;
	private String productname;
	private String producttype;
	/**
	 * Kept as a String, and nothing here checks that it holds a number.
	 */
	private String money;
	private String ordertime;
	private String paytime;
	/**
	 * The validity bounds and the daily window are plain text, and no order between low and high
	 * is enforced.
	 */
	private String validtimelow;
	private String validtimehigh;
	private String validtimeperday;
	private String carnum;
	/**
	 * This is the only numeric field, and it reads 0 until setState is called.
	 */
	private int state;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderuuid() {
		return orderuuid;
	}

	public void setOrderuuid(String orderuuid) {
		this.orderuuid = orderuuid;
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

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getValidtimelow() {
		return validtimelow;
	}

	public void setValidtimelow(String validtimelow) {
		this.validtimelow = validtimelow;
	}

	public String getValidtimehigh() {
		return validtimehigh;
	}

	public void setValidtimehigh(String validtimehigh) {
		this.validtimehigh = validtimehigh;
	}

	public String getValidtimeperday() {
		return validtimeperday;
	}

	public void setValidtimeperday(String validtimeperday) {
		this.validtimeperday = validtimeperday;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
