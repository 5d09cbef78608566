/*
 * A plain holder for one wallet history row, set and read through accessors with no logic. Every
 * field, including money, is text, so no amount is parsed or formatted here. Fields left unset
 * stay null.
 */
package com.dralatec.tools;

/** One row of the wallet history. */
public class AccountData {
	private String date;
	private String state;
	/**
	 * The amount as text, and it is not checked as a number.
	 */
	private String money;
	private String paystyle;
	private String type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPaystyle() {
		return paystyle;
	}

	public void setPaystyle(String paystyle) {
		this.paystyle = paystyle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
