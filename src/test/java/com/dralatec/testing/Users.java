package com.dralatec.testing;

import static com.dralatec.testing.ServerTest.awaitRequests;
import static com.dralatec.testing.ServerTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.tools.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs users in through the Login screen, as a user does. */
public final class Users {
	private Users() {
	}

	/**
	 * Logs in on the screen opened with the intent and waits for all its replies (with a saved login the screen
	 * also logs in by itself when it opens). Returns the screen; the screens it starts stay queued.
	 */
	public static Login logIn(Intent intent, String username, String password) {
		Constant.user = null;
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(username);
		((TextView) login.findViewById(R.id.passwd)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		waitUntil(() -> login.isFinishing());
		awaitRequests();
		return login;
	}

	/** Logs in; the screens that the login opens are not under test and are dropped. */
	public static void logIn(String username, String password) {
		logIn(new Intent(), username, password);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}
}
