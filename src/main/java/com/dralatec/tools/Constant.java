package com.dralatec.tools;

/** App-wide state and message codes. */
public class Constant {
	/** Handler what for a failed request (any value other than 200 and the screens' own codes). */
	public static final int NETWORK_ERROR = 1000;
	public static final int SMS_SUCCESS = 1001;
	public static final int SMS_FAILURE = 1002;
	/** Server result code for a request whose signature did not verify. */
	public static final int signfailure = 4;

	public static String VersionName;
	public static User user;
	public static UserCar usercar;
	public static BookData bookdata;
	public static double currentlat;
	public static double currentlng;
	public static int currentsmsvalidatecode = -1;
}
