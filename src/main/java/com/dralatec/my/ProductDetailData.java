/*
 * A serializable holder for a product or a bought product, set and read field by field with no
 * logic of its own. All fields are text except the two counts, which read 0 until set. The
 * Serializable contract means any new field must itself be serializable. No serialVersionUID is
 * declared, so changing the fields changes the derived one.
 */
package com.dralatec.my;

import java.io.Serializable;

/** A product (monthly or off-peak card) of a park, or one the user has bought. */
public class ProductDetailData implements Serializable {
	private String productid;
	private String parkid;
	private String parkname;
	private String name;
	private String type;
	/**
	 * The price is text and is not checked as a number here.
	 */
	private String price;
	/**
	 * Unlike Order.state, this state is a String.
	 */
	private String state;
	/**
	 * Dates and daily times are kept as separate text fields, and no order between begin and end
	 * is enforced.
	 */
	private String begindate;
	private String enddate;
	private String begintime;
	private String endtime;
	private String ordertime;
	private String paytime;
	private String platenumber;
	/**
	 * These ints default to 0, and no relation between them is checked.
	 */
	private int totalnum;
	private int paynum;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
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

	public String getPlatenumber() {
		return platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public int getPaynum() {
		return paynum;
	}

	public void setPaynum(int paynum) {
		this.paynum = paynum;
	}
}
