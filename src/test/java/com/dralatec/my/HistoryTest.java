/*
 * Tests the parking history ExListView. Its groups are years and its children are months with the
 * amount paid. Tapping a month shows its records in mListView, and a long press offers to delete
 * the month. yearOpened() waits for the asynchronous year load, expands the first year and waits
 * for its months. month() draws a child through the adapter so its listeners fire.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends LoggedIn {

	/**
	 * Waits twice, because years and then the expanded year's months each arrive asynchronously.
	 */
	private static ExpandableListView yearOpened(ExListView history) {
		ExpandableListView years = (ExpandableListView) history.findViewById(R.id.list);
		waitUntil(() -> years.getExpandableListAdapter().getGroupCount() > 0);
		years.expandGroup(0);
		waitUntil(() -> years.getExpandableListAdapter().getChildrenCount(0) > 0);
		return years;
	}

	private static View month(ExpandableListView years, int child) {
		// A null convert view makes the adapter draw a fresh child with its click listeners.
		// isLastChild is false.
		return years.getExpandableListAdapter().getChildView(0, child, false, null, years);
	}

	/** Years, a year's months with what was paid, a month's records; a month deleted with its records. */
	@Test
	public void yearsMonthsRecordsAndDeleteAMonth() {
		ExListView history = Robolectric.buildActivity(ExListView.class).setup().get();
		ExpandableListView years = yearOpened(history);
		ExpandableListAdapter adapter = years.getExpandableListAdapter();
		// The newest month expected is yesterday's, so user test's history must end the day before
		// the test runs.
		LocalDate newest = LocalDate.now().minusDays(1);
		assertEquals(newest.getYear() + "", adapter.getGroup(0));
		assertEquals(newest.getMonthValue() + "", adapter.getChild(0, 0));
		// Every month row shows an amount ending in the currency sign "元".
		assertTrue(text(month(years, 0), R.id.child_text2).endsWith("元"));

		month(years, 0).performClick();
		ListView records = (ListView) history.findViewById(R.id.mListView);
		waitUntil(() -> records.getVisibility() == View.VISIBLE);
		assertEquals("西关什字地下停车场", text(row(records, 0), R.id.record_parkname));
		// Back hides the records and shows the year list again.
		history.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, years.getVisibility());

		// The month count is taken before the delete so the wait below can expect exactly one
		// fewer.
		int months = adapter.getChildrenCount(0);
		month(years, 0).performLongClick();
		// The dialog's confirm button carries the id gologin.
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		waitUntil(() -> adapter.getChildrenCount(0) == months - 1);
		// A second activity reloads the history from the server, showing that the delete
		// persisted.
		ExpandableListView after = yearOpened(Robolectric.buildActivity(ExListView.class).setup().get());
		assertFalse((newest.getMonthValue() + "").equals(after.getExpandableListAdapter().getChild(0, 0)));
	}

	/** After a month of five records or fewer, a month of more still offers to load more. */
	@Test
	public void aLongMonthAfterAShortOneOffersMore() {
		ExListView history = Robolectric.buildActivity(ExListView.class).setup().get();
		ExpandableListView years = yearOpened(history);
		month(years, 0).performClick();
		ListView records = (ListView) history.findViewById(R.id.mListView);
		waitUntil(() -> records.getVisibility() == View.VISIBLE);
		history.findViewById(R.id.back).performClick();
		// The oldest year is the last group; with three years, for example, it is index 2.
		int oldest = years.getExpandableListAdapter().getGroupCount() - 1;
		years.expandGroup(oldest);
		waitUntil(() -> years.getExpandableListAdapter().getChildrenCount(oldest) > 0);
		years.getExpandableListAdapter().getChildView(oldest, 0, false, null, years).performClick();
		waitForRows(history, R.id.mListView, 5);
		// The load button sits in the list's last row.
		Button load = (Button) row(records, records.getAdapter().getCount() - 1).findViewById(R.id.load);
		assertEquals(View.VISIBLE, load.getVisibility());
		load.performClick();
		// Polls until the second page has loaded and the button says everything is loaded.
		waitUntil(() -> "全部加载完毕".contentEquals(load.getText()));
		// the same long month again offers its second page again
		history.findViewById(R.id.back).performClick();
		years.getExpandableListAdapter().getChildView(oldest, 0, false, null, years).performClick();
		waitForRows(history, R.id.mListView, 5);
		// Reopening the month resets paging, so the button offers more again.
		assertEquals("加载更多", load.getText().toString());
	}

	/** Opened logged out, the history sends to the login and leaves no spinner. */
	@Test
	public void loggedOutGoesToLoginWithoutSpinner() {
		// With no user, the history starts Login, and the loading dialog must not stay showing.
		Constant.user = null;
		Robolectric.buildActivity(ExListView.class).setup();
		assertEquals(Login.class.getName(), started().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
