package com.autonavi.tbt;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The timestamp and signature (scode) sent with each route request.
 */
public class RequestSigner {
	/**
	 * Seconds since the epoch.
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Lower-case hex SHA-1 of "packageName:timestamp:encodedParams".
	 */
	public static String sign(final Context context, final String timestamp, final String encodedParams) {
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + ":" + timestamp + ":" + encodedParams).getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (final byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException ex) {
			// every Java runtime has SHA-1
			throw new IllegalStateException(ex);
		}
	}
}
