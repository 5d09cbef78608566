/*
 * Starts the app from the manifest's launcher entry and checks both start paths and the tab
 * switch. On a first start, StartActivity opens the guide while regions and trade circles sync
 * into the local database. On a later start with a saved login, it logs the user in, fills
 * Constant.user and Constant.usercar, and finishes toward either the headline screen or the tab
 * screen. The last test builds HomeTabActivity directly and presses its park button.
 */
package com.dralatec.itravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatec.home.HomePageActivity;
import com.dralatec.park.ParkActivity;
import com.dralatec.testing.RealTabs;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.Constant;
import com.dralatec.tools.DataBase;
import com.dralatec.tools.FunctionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class LaunchTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Starts the manifest's launcher entry as the home screen does. */
	private Activity launch() {
		// Null when the manifest declares no launcher activity, which the next assertion reports
		// by name.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names a launcher", launcher);
		assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	private static int rows(SQLiteDatabase db, String table) {
		// A count(*) query always yields exactly one row, so moveToFirst and getInt(0) read the
		// count; try-with-resources closes the cursor on every path.
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void firstStartSyncsRegionsAndOpensTheGuide() {
		Activity start = launch();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(AppGuide.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = new DataBase(app).getWritableDatabase();
		// The sync finishes after the guide has already started, so the test waits until both
		// tables hold rows.
		waitUntil(() -> rows(db, "region") > 0 && rows(db, "tradecircle") > 0);
		// the guide leaves the first-start flag to the home page
		assertTrue(FunctionSource.getFristStart(app));
	}

	@Test
	public void laterStartLogsTheSavedUserInSilently() {
		FunctionSource.setFristStart(app, false);
		// The saved password is the MD5 code of the plain one, which is the form this test stores
		// for the start screen to log in with.
		app.getSharedPreferences("lastlogin", Context.MODE_PRIVATE).edit()
				.putString("username", "test")
				.putString("password", FunctionSource.getMD5Code("123456")).commit();
		Activity start = launch();
		// Both the login and StartActivity finishing itself happen after server replies, so all
		// three conditions are waited for together.
		waitUntil(() -> Constant.user != null && Constant.user.isIslogin() && start.isFinishing());
		assertEquals("1", Constant.user.getUserid());
		assertEquals("甘A12345", Constant.usercar.getPlatenumber());
		String next = shadowOf(start).getNextStartedActivity().getComponent().getClassName();
		// Either next screen is accepted; the message shows which class was actually started.
		assertTrue(next, next.equals(HeadLineActivity.class.getName()) || next.equals(HomeTabActivity.class.getName()));
	}

	@Test
	public void bottomButtonsSwitchTheTabs() {
		HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
		assertTrue(tabs.getCurrentActivity() instanceof HomePageActivity);
		tabs.findViewById(R.id.btn_park).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof ParkActivity);
		assertEquals(app.getString(R.string.park), tabs.getTabHost().getCurrentTabTag());
	}
}
