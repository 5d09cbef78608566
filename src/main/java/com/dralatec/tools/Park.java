/*
 * A plain value holder with no logic: each field is public and also has a matching getter and
 * setter, so callers may read or write either way and see the same value.
 */
package com.dralatec.tools;

public class Park {
	/**
	 * Object fields such as this one start as null until set, unlike the primitive int and double
	 * fields, which start at 0.
	 */
	public String parkname;
	public String opentime;
	public String tradecircle;
	public String parkimageurl;
	public String classification;
	public String parktype;
	
	public String parkid;
	/**
	 * Primitive boolean, so an unset flag reads as false.
	 */
	public boolean isjoin;
	public String parkaddress;
	public String parkphone;
	public double currentdistance;
	public int indexid;
	
	/**
	 * Boxed Double rather than double, so an unset coordinate stays null; unboxing a null one into
	 * a double throws NullPointerException.
	 */
	public Double longitude;
	public Double latitude;
	/**
	 * An unset count reads as 0, which cannot be told apart from a real zero.
	 */
	public int totalspace;
	public int remainspace;
	public String region;
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public int getTotalspace() {
		return totalspace;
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
	public String getParkid() {
		return parkid;
	}
	public void setParkid(String parkid) {
		this.parkid = parkid;
	}
	/**
	 * Named with the is prefix on top of the field name, so bean introspection sees a boolean
	 * property named isjoin.
	 */
	public boolean isIsjoin() {
		return isjoin;
	}
	public void setIsjoin(boolean isjoin) {
		this.isjoin = isjoin;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getTradecircle() {
		return tradecircle;
	}
	public void setTradecircle(String tradecircle) {
		this.tradecircle = tradecircle;
	}
	public String getParkphone() {
		return parkphone;
	}
	public void setParkphone(String parkphone) {
		this.parkphone = parkphone;
	}
	public String getParkaddress() {
		return parkaddress;
	}
	public void setParkaddress(String parkaddress) {
		this.parkaddress = parkaddress;
	}
	public String getClassification() {
		return classification;
	}
	public void setClassification(String classification) {
		this.classification = classification;
	}
	public String getOpentime() {
		return opentime;
	}
	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
	public String getParktype() {
		return parktype;
	}
	public void setParktype(String parktype) {
		this.parktype = parktype;
	}
	public String getParkimageurl() {
		return parkimageurl;
	}
	public void setParkimageurl(String parkimageurl) {
		this.parkimageurl = parkimageurl;
	}
	public double getCurrentdistance() {
		return currentdistance;
	}
	public void setCurrentdistance(double currentdistance) {
		this.currentdistance = currentdistance;
	}
	public int getIndexid() {
		return indexid;
	}
	public void setIndexid(int indexid) {
		this.indexid = indexid;
	}
	
	


}
