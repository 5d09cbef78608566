package com.autonavi.tbt;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes (UTF-8) the value of each name=value part of a "&"-joined parameter text; the
 * names, "=" and "&" stay as they are.
 */
public class StringEncoder {
	public static String encode(final String params) {
		final StringBuilder sb = new StringBuilder();
		for (final String param : params.split("&")) {
			final int eq = param.indexOf('=');
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(param, 0, eq + 1).append(URLEncoder.encode(param.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
