/*
 * Checks the home tab's traffic-restriction button, its once-a-day alert, the update offer and the
 * restriction calendar. restrictEveryDay rewrites the server's data before the class runs: each of
 * the seven days restricts plates ending in 3 and 8, day 0 carries a notice, and the version is
 * 9.0. Each test builds the real HomeTabActivity with first start turned off and takes the home
 * page as the current tab. resumeWithCar sets a plate, pauses and resumes the tabs so the rule
 * loads again, waits for the button text, then looks for the alert naming that plate.
 */
package com.dralatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.testing.RealTabs;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.UserCar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** The restriction notice and the update check on the home tab, and the restriction calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class TrafficLimitTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<HomeTabActivity> tabs;
	private HomePageActivity home;

	/** The server restricts plates ending in 3 and 8 every day, with a notice today, and has version 9.0. */
	@BeforeClass
	public static void restrictEveryDay() throws Exception {
		// restartServer receives a callback that edits the server's JSON data; the rules array has
		// seven entries, and the calendar test expects one row per entry.
		restartServer(data -> {
			JSONObject limits = data.getJSONObject("limits");
			limits.put("rules", new JSONArray("['38','38','38','38','38','38','38']"));
			limits.put("temp", new JSONArray("[{day: 0, text: '单双号限行'}]"));
			data.getJSONObject("version").put("version", "9.0");
		});
	}

	@Before
	public void openHomeTab() {
		// First start is turned off before the tabs are built, so the launch follows the ordinary
		// path instead of the first-start one.
		FunctionSource.setFristStart(app, false);
		tabs = Robolectric.buildActivity(HomeTabActivity.class).setup();
		// getCurrentActivity returns the selected tab's activity, which is the home page right
		// after setup.
		home = (HomePageActivity) tabs.get().getCurrentActivity();
	}

	private TextView button() {
		return home.findViewById(R.id.trafficlimit);
	}

	private Dialog dialogSaying(String text) {
		// Searches every dialog shown so far, not only the latest one. It returns the first dialog
		// that is still showing and whose alarm text equals the argument, or null if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView alarm = d.findViewById(R.id.alarmtext);
			if (d.isShowing() && alarm.getText().toString().equals(text)) {
				return d;
			}
		}
		return null;
	}

	private void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling after the click lets work posted by the click handler run before the caller
		// checks preferences or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Resumes the home tab with the given car and waits for today's rule: the restriction alert, if any. */
	private Dialog resumeWithCar(String plate) {
		Constant.usercar = new UserCar();
		Constant.usercar.setPlatenumber(plate);
		// Pausing and then resuming makes onResume run again, which reloads today's rule.
		tabs.pause().resume();
		// This wait proves a fresh load only if the caller emptied the button first; otherwise it
		// would pass at once on the earlier text, which is why every caller clears the button
		// before this call.
		waitUntil(() -> button().getText().toString().equals("3和8"));
		return dialogSaying("友情提示:您的车牌号为" + plate + "的车辆,今日限行");
	}

	@Test
	public void restrictionAlertOnceADayAndUpdateOffer() {
		waitUntil(() -> dialogSaying("有最新版本") != null);
		click(dialogSaying("有最新版本"), R.id.cancle);
		// The default passed here is true, so the assertion fails unless the cancel actually wrote
		// false under cancleUpdate.
		assertFalse(app.getSharedPreferences("cancleUpdate", Context.MODE_PRIVATE).getBoolean("cancleUpdate", true));

		button().setText("");
		Dialog alert = resumeWithCar("甘A12343");
		click(alert, R.id.gologin);
		// The stored date uses the same yyyy-MM-dd pattern, so today's string can be compared with
		// it directly.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, app.getSharedPreferences("limitalarn", Context.MODE_PRIVATE).getString("date", ""));
		button().setText("");
		// A second resume on the same day with the same plate brings no alert, because the saved
		// date already equals today; the update offer also stays away after its cancel.
		assertEquals(null, resumeWithCar("甘A12343"));
		assertEquals(null, dialogSaying("有最新版本"));
	}

	/** The plate's last digit is matched against both of today's digits. */
	@Test
	public void restrictionMatchesEitherDigit() {
		// The plates end in 8, 3 and 5. Against the rule digits 3 and 8, the first two match and
		// the last does not, which gives [true, true, false].
		String[] plates = { "甘A12348", "甘A12343", "甘A12345" };
		List<Boolean> alerted = new ArrayList<Boolean>();
		for (String plate : plates) {
			button().setText("");
			Dialog alert = resumeWithCar(plate);
			alerted.add(alert != null);
			if (alert != null) {
				// Each alert is closed before the next plate is tried, so alerts do not pile up
				// across the loop.
				alert.cancel();
			}
		}
		assertEquals("[true, true, false]", alerted.toString());
	}

	@Test
	public void calendarListsTheRulesWithWeekdays() {
		home.findViewById(R.id.trafficlimit).performClick();
		// Robolectric records a started activity without creating it, so the test builds the
		// calendar by hand from the recorded intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TrafficLimitActivity calendar = Robolectric.buildActivity(TrafficLimitActivity.class, intent).setup().get();
		ListView list = calendar.findViewById(R.id.limitlist);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(7, list.getAdapter().getCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String week = FunctionSource.getWeekStr(today);
		assertEquals("当前日期:" + today + "   " + week, text(calendar.getWindow().getDecorView(), R.id.date));
		assertEquals("今日限行号段:3和8", text(calendar.getWindow().getDecorView(), R.id.limitnumber));
		assertEquals("单双号限行", text(calendar.getWindow().getDecorView(), R.id.temp_limit));
		// Row 1 is a day other than today: its week label is derived from its own date and must
		// differ from today's.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("3和8", text(row, R.id.limit));
		assertEquals(FunctionSource.getWeekStr(text(row, R.id.date)), text(row, R.id.week));
		assertFalse(text(row, R.id.week).equals(week));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
