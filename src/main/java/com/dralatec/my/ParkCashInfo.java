/*
 * Holds one parking payment record as six public strings: park name, payment type, entry and exit
 * times, time spent and money spent. They can be set directly or through the constructor.
 */
package com.dralatec.my;

public class ParkCashInfo {

	public ParkCashInfo() {
	}

	public ParkCashInfo(String park_name, String pay_type, String in_time,
			String out_time, String spent_time, String spent_money) {
		this.park_name = park_name;
		this.pay_type = pay_type;
		this.in_time = in_time;
		this.out_time = out_time;
		this.spent_time = spent_time;
		this.spent_money = spent_money;
	}

	public String park_name;
	public String pay_type;
	public String in_time;
	public String out_time;
	public String spent_time;
	public String spent_money;

}
