package com.autonavi.tbt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The walking-route web service key: the application meta-data com.amap.api.v2.apikey in the
 * manifest, where the map SDK's key is given. Null when it is not there.
 */
public class KeyProvider {
	public static String getKey(final Context context) {
		try {
			final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString("com.amap.api.v2.apikey");
		}
		catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}
}
