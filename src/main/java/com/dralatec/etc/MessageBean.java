package com.dralatec.etc;

/** One parking record (park history) of the user's car. */
public class MessageBean {
	public String messageId;
	public String parkname;
	public String intime;
	public String outtime;
	public String staytime;
	public String paymoney;
	public int paytype;
}
