// Stand-in for the Umeng analytics settings (outside SDK): there is no analytics service, so the calls do nothing.
package com.umeng.analytics;

public final class AnalyticsConfig {
	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
	}
}
