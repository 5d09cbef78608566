/*
 * Drives the two offline-map screens, SettingDownMapActivity and iTravelOffLine, through
 * downloading, pausing, resuming, removing and failing the city maps of one province. The helpers
 * read each row through the list's adapter and advance time by idling the main looper, so each
 * asserted percentage is tied to the milliseconds run since a tap. Progress is also stored per
 * place name in the "statues" preferences, which the tests read directly or seed before opening a
 * screen. The shared OfflineMapManager keeps its maps for the whole process, so each test first
 * removes every city of the province at index 2.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dralatec.itravel.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
	/**
	 * Both the manager and the preference reads use the application context, so they share state
	 * with the screens under test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final OfflineMapManager manager = new OfflineMapManager(app, null);
	private Activity screen;

	/** The stand-in keeps its downloads for the process: every test starts with no map held. */
	@Before
	public void removeEveryMap() {
		for (OfflineMapCity city : manager.getOfflineMapProvinceList().get(2).getCityList()) {
			manager.remove(city.getCity());
		}
	}

	/** Opens the screen as SetUp does and expands the province as the user does. */
	private void open(Class<? extends Activity> type) {
		// A new activity is built on each call; reopening a screen in a test checks what it
		// restores from saved state rather than from memory.
		screen = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
		((ExpandableListView) screen.findViewById(R.id.offline_list)).expandGroup(0);
	}

	/** Child row i as the list shows it now (0 is "download all", 1..14 the cities). */
	private View row(int i) {
		ExpandableListView list = screen.findViewById(R.id.offline_list);
		// Passing a null convertView makes the adapter build a fresh row from its current data;
		// callers therefore fetch the row again after running the looper instead of keeping an old
		// view.
		return list.getExpandableListAdapter().getChildView(0, i, false, null, list);
	}

	private TextView label(int i) {
		return row(i).findViewById(R.id.offline_statuse);
	}

	private int progress(int i) {
		return ((ProgressBar) row(i).findViewById(R.id.offline_progress)).getProgress();
	}

	private void tap(int i) {
		// Running the looper for zero ms carries out tasks posted by the click without moving the
		// clock, so a tap by itself never advances any download.
		label(i).performClick();
		run(0);
	}

	private static void run(long millis) {
		// Idling moves the looper's clock forward and runs everything scheduled up to that time,
		// which is how the download ticks are made to happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertRow(int i, String text, int color, int background) {
		TextView label = label(i);
		assertEquals(text, label.getText().toString());
		assertEquals(app.getColor(color), label.getCurrentTextColor());
		// The background is checked by the resource id it was inflated from, because two drawables
		// can be told apart that way without comparing pixels.
		assertEquals(background, shadowOf(label.getBackground()).getCreatedFromResId());
	}

	private int saved(String name) {
		// A name with no saved entry reads as 0, the same value a removed map is expected to have.
		return app.getSharedPreferences("statues", Context.MODE_PRIVATE).getInt(name, 0);
	}

	private void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.alarmtext)).getText().toString());
		// gologin is the dialog's confirming button; the looper is then drained so the action it
		// posts is carried out before the next assertion.
		dialog.findViewById(R.id.gologin).performClick();
		run(0);
	}

	@Test
	public void downloadsACityToTheEnd() {
		open(SettingDownMapActivity.class);
		assertRow(1, "下载", R.color.register, R.drawable.offlinemap_statues_backgroud_pause);
		tap(1);
		run(450);
		assertRow(1, "暂停", R.color.register, R.drawable.offlinemap_statues_backgroud_pause);
		ProgressBar bar = row(1).findViewById(R.id.offline_progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Worked case: 450 ms after the tap, row 1 shows 40; a further 1200 ms completes it.
		assertEquals(40, bar.getProgress());
		run(1200);
		assertRow(1, "已下载", R.color.downloardsuccess, R.drawable.offlinemap_statues_backgroud_done);
		assertEquals(View.INVISIBLE, ((ProgressBar) row(1).findViewById(R.id.offline_progress)).getVisibility());
		// A completed map is saved as 4 under its city name, which is what lets the reopened
		// screen below show 已下载.
		assertEquals(4, saved("兰州市"));
		// "resume all" with nothing paused asks for the city "null": no city is marked failed for it
		shadowOf(screen).clickMenuItem(R.id.item2);
		run(200);
		assertRow(1, "已下载", R.color.downloardsuccess, R.drawable.offlinemap_statues_backgroud_done);
		// the next start shows the map as held
		open(SettingDownMapActivity.class);
		assertEquals("已下载", label(1).getText().toString());
	}

	@Test
	public void downloadsTwoCitiesOneAfterTheOther() {
		open(SettingDownMapActivity.class);
		tap(1);
		tap(2);
		run(450);
		assertEquals(40, progress(1));
		// Downloads run one at a time: while row 1 is at 40, row 2 still shows 0, and it reaches
		// only 30 once row 1 has finished.
		assertEquals(0, progress(2));
		run(1200);
		assertEquals("已下载", label(1).getText().toString());
		assertEquals(30, progress(2));
		run(1200);
		assertEquals("已下载", label(2).getText().toString());
	}

	@Test
	public void pausesAndResumesACity() {
		open(SettingDownMapActivity.class);
		tap(2);
		run(350);
		// The second tap on the same row pauses it at the progress reached after 350 ms.
		tap(2);
		assertEquals("继续", label(2).getText().toString());
		run(1000);
		// After 1000 ms more the progress is still 30, so a paused city does not advance, and it
		// is saved as 3.
		assertEquals(30, ((ProgressBar) row(2).findViewById(R.id.offline_progress)).getProgress());
		assertEquals(3, saved("嘉峪关市"));
		tap(2);
		assertEquals("暂停", label(2).getText().toString());
		run(1200);
		assertEquals("已下载", label(2).getText().toString());
	}

	@Test
	public void removesADownloadedMap() {
		open(SettingDownMapActivity.class);
		tap(3);
		run(1500);
		// Tapping a finished row asks to delete it instead of starting a download.
		tap(3);
		confirm("是否要删除金昌市的离线地图包?");
		assertRow(3, "下载", R.color.register, R.drawable.offlinemap_statues_backgroud_pause);
		// Both the manager's completion code and the saved value must return to 0, so a reopened
		// screen would also show the city as not downloaded.
		assertEquals(0, manager.getOfflineMapProvinceList().get(2).getCityList().get(2).getcompleteCode());
		assertEquals(0, saved("金昌市"));
	}

	@Test
	public void downloadsTheProvinceWithPauseAndExitBetween() {
		open(SettingDownMapActivity.class);
		// Row 0 downloads the whole province; 50 ms later the other cities show as waiting in its
		// queue.
		tap(0);
		run(50);
		assertEquals("暂停", label(0).getText().toString());
		assertEquals("等待下载", label(2).getText().toString());
		run(2700);
		assertEquals("已下载", label(2).getText().toString());
		assertEquals("正在下载", label(3).getText().toString());
		tap(0);
		assertEquals("继续", label(0).getText().toString());
		// Pausing the province marks the city that was downloading as 继续下载 while row 0 reads 继续.
		assertEquals("继续下载", label(3).getText().toString());
		// leaving with a download unfinished asks first, then goes back to the settings
		screen.findViewById(R.id.back).performClick();
		confirm("是否要停止下载甘肃省?");
		// After the confirmation, this screen's back button starts SetUp, and the reopened screen
		// restores the paused province from the saved states.
		assertEquals(SetUp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		open(SettingDownMapActivity.class);
		assertEquals("继续", label(0).getText().toString());
		assertEquals("已下载", label(2).getText().toString());
		assertEquals("继续下载", label(14).getText().toString());
		tap(0);
		// 1300 ms per city gives all fourteen rows time to finish one after another.
		run(14 * 1300);
		for (int i = 0; i <= 14; i++) {
			assertEquals("row " + i, "已下载", label(i).getText().toString());
		}
	}

	@Test
	public void savedStatesGiveTheirLabelsAndColours() {
		SharedPreferences.Editor saved = app.getSharedPreferences("statues", Context.MODE_PRIVATE).edit();
		// Seeded values and the labels they give, as asserted below: 3 on the province gives 继续
		// but 3 on a city gives 继续下载, -1 gives 下载失败, 7 gives 暂停, 1 gives 正在解压, and no entry gives
		// 下载.
		saved.putInt("甘肃省", 3).putInt("兰州市", -1).putInt("嘉峪关市", 3).putInt("金昌市", 7).putInt("白银市", 1)
				.putInt("甘南藏族自治州", -1).commit();
		open(SettingDownMapActivity.class);
		assertRow(0, "继续", R.color.register, R.drawable.offlinemap_statues_backgroud_pause);
		assertRow(1, "下载失败", R.color.appred, R.drawable.offlinemap_statues_backgroud_failed);
		assertEquals("继续下载", label(2).getText().toString());
		assertEquals("暂停", label(3).getText().toString());
		assertEquals("正在解压", label(4).getText().toString());
		assertEquals("下载", label(5).getText().toString());
		// a failed map is dropped on a tap, the last city's too
		tap(14);
		assertEquals("下载", label(14).getText().toString());
		// a row waiting in the province's queue asks whether to stop the province
		tap(2);
		// Confirming stops the whole province, so the province row and every queued city go back
		// to 下载.
		confirm("是否要停止下载甘肃省?");
		assertEquals("下载", label(0).getText().toString());
		assertEquals("下载", label(2).getText().toString());
		assertEquals("下载", label(3).getText().toString());
	}

	@Test
	public void twinScreenKeepsThePausedProvinceOnBack() {
		open(iTravelOffLine.class);
		tap(0);
		run(250);
		tap(0);
		// Unlike the settings screen, this screen's back button finishes without asking, yet the
		// paused state survives for the next opening.
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
		open(iTravelOffLine.class);
		assertEquals("继续", label(0).getText().toString());
		assertEquals("继续下载", label(5).getText().toString());
	}

	@Test
	public void stoppingTheProvinceFromAWaitingRowStopsItsDownload() {
		open(SettingDownMapActivity.class);
		tap(0);
		run(250);
		tap(2);
		// Once the province is stopped from a waiting row, 1500 ms later row 1 still reads 下载, so
		// stopping the province also ends the download that was running.
		confirm("是否要停止下载甘肃省?");
		run(1500);
		assertEquals("下载", label(1).getText().toString());
	}

	@Test
	public void resumeAllAfterPausingTheProvinceGoesOn() {
		open(SettingDownMapActivity.class);
		tap(0);
		run(250);
		tap(0);
		// item2 is the "resume all" menu entry; after a paused province it must carry row 1 on to
		// completion within 1500 ms.
		shadowOf(screen).clickMenuItem(R.id.item2);
		run(1500);
		assertEquals("已下载", label(1).getText().toString());
	}

	@Test
	public void aCityStartedAfterAStopShowsItsOwnProgress() {
		cityStartedAfterAStop(SettingDownMapActivity.class);
	}

	@Test
	public void twinScreenShowsACityStartedAfterAStopInItsOwnRow() {
		cityStartedAfterAStop(iTravelOffLine.class);
	}

	/** 金昌市 downloads, the province is asked for, paused and continued: 兰州市 starts with the same status. */
	private void cityStartedAfterAStop(Class<? extends Activity> type) {
		open(type);
		tap(3);
		run(250);
		tap(0);
		run(150);
		tap(0);
		tap(0);
		run(250);
		// The two rows are asserted with different values, 20 and 40, so a status carried over
		// from 金昌市 to 兰州市 would make these checks fail.
		assertEquals(20, progress(1));
		assertEquals(40, progress(3));
	}
}
