/*
 * Holds the details of one park as public fields with matching getters and setters, so callers can
 * use either route and reach the same values. No parsing or checking is done here; each value is
 * stored exactly as given.
 */
package com.dralatec.park;

import com.dralatec.tools.ProductData;
import com.dralatec.tools.RoundPark;

import java.util.List;

public class ParkDetailData {
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public List<ProductData> getParkrentlist() {
		return parkrentlist;
	}

	public void setParkrentlist(List<ProductData> parkrentlist) {
		this.parkrentlist = parkrentlist;
	}

	public List<ProductData> getParkcrosslsit() {
		return parkcrosslsit;
	}

	/**
	 * The parameter is named crosslist, but it is stored into parkcrosslsit, which is the field
	 * the getter reads.
	 */
	public void setParkcrosslsit(List<ProductData> crosslist) {
		this.parkcrosslsit = crosslist;
	}

	public List<RoundPark> getRoundparks() {
		return roundparks;
	}

	public void setRoundparks(List<RoundPark> roundparks) {
		this.roundparks = roundparks;
	}

	public List<Object> getRounddepartment() {
		return rounddepartment;
	}

	public void setRounddepartment(List<Object> rounddepartment) {
		this.rounddepartment = rounddepartment;
	}

	public int getTotalspace() {
		return totalspace;
	}

	public void setTotalspace(int totalspace) {
		this.totalspace = totalspace;
	}

	public double getLonglatitude() {
		return longlatitude;
	}

	public void setLonglatitude(double longlatitude) {
		this.longlatitude = longlatitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public boolean isIsjoin() {
		return isjoin;
	}

	public void setIsjoin(boolean isjoin) {
		this.isjoin = isjoin;
	}

	public int getRemainspace() {
		return remainspace;
	}

	public void setRemainspace(int remainspace) {
		this.remainspace = remainspace;
	}

	public String getChargedescribe() {
		return chargedescribe;
	}

	public void setChargedescribe(String chargedescribe) {
		this.chargedescribe = chargedescribe;
	}

	public int getIsstore() {
		return isstore;
	}

	public void setIsstore(int isstore) {
		this.isstore = isstore;
	}

	public String getMaxremaintime() {
		return maxremaintime;
	}

	public void setMaxremaintime(String maxremaintime) {
		this.maxremaintime = maxremaintime;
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

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getApppublicurl() {
		return apppublicurl;
	}

	public void setApppublicurl(String apppublicurl) {
		this.apppublicurl = apppublicurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * String fields are null until set.
	 */
	public String name;
	public String address;
	public String tel;
	public String imageurl;
	public String classification;
	public String type;
	public String opentime;
	/**
	 * Lists are kept by reference: the setters store the caller's list, so later changes to it
	 * show through the getters. A list stays null until it is set.
	 */
	public List<ProductData> parkrentlist;
	public List<ProductData> parkcrosslsit;
	public List<RoundPark> roundparks;
	/**
	 * The element type is Object, so readers must cast each entry themselves.
	 */
	public List<Object> rounddepartment;
	public String description;
	/**
	 * Numeric fields start at 0 and booleans at false, so an unset count reads as zero spaces.
	 */
	public int totalspace;
	public double longlatitude;
	public double latitude;
	public String apppublicurl;
	public boolean isjoin;
	public int remainspace;
	public String chargedescribe;
	/**
	 * Held as an int, unlike isjoin, so callers compare it with values rather than test it
	 * directly.
	 */
	public int isstore;
	/**
	 * Kept as a String like price, with no numeric conversion here.
	 */
	public String maxremaintime;
	public String reservationid;
	public String price;
	public String parkid;
}
