/*
 * A plain value holder with no logic: each field is public with a matching getter and setter.
 * Every field starts as an empty string, so a getter returns null only after null has been set.
 */
package com.dralatec.tools;

public class UserCar {
	/**
	 * Empty-string defaults let callers concatenate fields or call equals on them without a null
	 * check on a fresh object.
	 */
	public String platenumber="";
	public String mastername="";
	public String electriccard="";
	public String car_date="";
	public String cartype="";
	public String platecolor="";
	public String carcolor="";
	public String etcstate="";
	public String band="";  //车品牌
	public String getPlatenumber() {
		return platenumber;
	}
	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}
	public String getMastername() {
		return mastername;
	}
	public void setMastername(String mastername) {
		this.mastername = mastername;
	}
	public String getElectriccard() {
		return electriccard;
	}
	public void setElectriccard(String electriccard) {
		this.electriccard = electriccard;
	}
	public String getCar_date() {
		return car_date;
	}
	public void setCar_date(String car_date) {
		this.car_date = car_date;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getPlatecolor() {
		return platecolor;
	}
	public void setPlatecolor(String platecolor) {
		this.platecolor = platecolor;
	}
	public String getCarcolor() {
		return carcolor;
	}
	public void setCarcolor(String carcolor) {
		this.carcolor = carcolor;
	}
	
	public String getEtcstate() {
		return etcstate;
	}
	public void setEtcstate(String etcstate) {
		this.etcstate = etcstate;
	}
	public String getBand() {
		return band;
	}
	public void setBand(String band) {
		this.band = band;
	}
	
	
}
