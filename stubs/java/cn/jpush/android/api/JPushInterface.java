// Stand-in for the JPush client (outside SDK): no push service runs; init and alias calls are accepted and the
// alias callback gets its result on the main Looper. The action and extra names match the manifest's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean sDebugMode;
	private static String sRegistrationId = "";
	private static String sAlias;
	private static Set<String> sTags;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	// Registers this installation once: it gets an id of its own.
	public static synchronized void init(Context context) {
		if (sRegistrationId.isEmpty()) {
			sRegistrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static synchronized String getRegistrationID(Context context) {
		return sRegistrationId;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}

	public static synchronized void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		sAlias = alias;
		if (tags != null) {
			sTags = tags;
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}
}
