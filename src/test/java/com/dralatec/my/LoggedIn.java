package com.dralatec.my;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;

import java.time.Duration;
import java.time.Instant;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Base of the "my" area's tests: the phone's clock shows the real time and user test is logged in. */
abstract class LoggedIn extends ServerTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		// the sandbox clock (read by android.text.format.Time) starts at 1970; the server seeds dates from the real time
		setClock(Instant.now().toEpochMilli());
		Users.logIn("test", "123456");
	}

	/** Moves the sandbox's clock (System.currentTimeMillis) forward to the time. */
	static void setClock(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis - SystemClock.uptimeMillis()));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The row that the list's adapter draws at the position, with its listeners. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits until the list shows that many items (footers not counted). */
	static ListView waitForRows(Activity a, int listId, int count) {
		ListView list = (ListView) a.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	/** The next activity the app starts, waiting for it. */
	Intent started() {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Picks the date in the date picker that the view opens. */
	static void pickDate(View opener, int year, int month0, int day) {
		opener.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull(picker);
		picker.updateDate(year, month0, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
