package com.dralatec.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Checks mainland resident identity card numbers. */
public class IDCard {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** 18 characters: 17 digits holding a past birth date (yyyyMMdd at 7-14), then the ISO 7064 MOD 11-2 check character. */
	public static boolean isIDCard(String number) {
		if (!number.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			if (format.parse(number.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
	}
}
