/*
 * Checks order search: the default date range of the last two months, a paid-only search that
 * lists the matching orders in MyOrderSearchOrder, and refusal of an end date earlier than the
 * start. The second test sets the sandbox clock to a January date so that the default start falls
 * in the year before.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dralatec.itravel.R;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest extends LoggedIn {

	static String ymd(LocalDate d) {
		// Fields are joined without zero padding, so month 3 and day 5 give "-3-5", which is the
		// form the screen shows.
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
	}

	/** Paid orders made in the default range (the last two months) are found. */
	@Test
	public void searchPaidOrdersOfTheLastTwoMonths() {
		MyOrderSearch search = Robolectric.buildActivity(MyOrderSearch.class).setup().get();
		LocalDate today = LocalDate.now();
		assertEquals(ymd(today.minusMonths(2)), text(search, R.id.ORDER_SEARCH_TIME_START));
		assertEquals(ymd(today), text(search, R.id.ORDER_SEARCH_TIME_END));
		// Choosing paid orders makes the search's intent carry state 1, which is asserted below.
		search.findViewById(R.id.ORDER_SEARCH_PAYED).performClick();
		search.findViewById(R.id.ORDER_SEARCH_FIND).performClick();
		Intent found = started();
		assertEquals(1, found.getIntExtra("state", 0));
		MyOrderSearchOrder result = Robolectric.buildActivity(MyOrderSearchOrder.class, found).setup().get();
		ListView list = waitForRows(result, R.id.MYORDERSEARCHORDER, 3);
		assertEquals("西关什字地下停车场(月卡)", text(row(list, 0), R.id.o_parkname));
		assertEquals("平凉路公共停车场(车位预订)", text(row(list, 1), R.id.o_parkname));
		assertEquals("平凉路公共停车场(夜间卡)", text(row(list, 2), R.id.o_parkname));
	}

	/** The default start is two months back, a valid date in January too; an end before the start is refused. */
	@Test
	@Config(instrumentedPackages = "com.dralatec.my") // so that the screen reads the sandbox's clock
	public void dateRangeIsValidAndOrdered() {
		// The 15th of January: two months back is the 15th of November of the previous year, so
		// the default start has to cross the year boundary.
		LocalDate january = LocalDate.of(LocalDate.now().getYear() + 1, 1, 15);
		setClock(january.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
		MyOrderSearch search = Robolectric.buildActivity(MyOrderSearch.class).setup().get();
		assertEquals(ymd(january.minusMonths(2)), text(search, R.id.ORDER_SEARCH_TIME_START));
		assertEquals(ymd(january), text(search, R.id.ORDER_SEARCH_TIME_END));

		// The end dates 10-14 and 10-16 of the previous year are placed around the start's day 15;
		// only the first is refused.
		pickDate(search.findViewById(R.id.ORDER_SEARCH_TIME_END), january.getYear() - 1, 10, 14);
		search.findViewById(R.id.ORDER_SEARCH_FIND).performClick();
		assertEquals("截止日期应该晚于起始日期", ShadowToast.getTextOfLatestToast());
		// A refused search starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		pickDate(search.findViewById(R.id.ORDER_SEARCH_TIME_END), january.getYear() - 1, 10, 16);
		search.findViewById(R.id.ORDER_SEARCH_FIND).performClick();
		// After a valid end date, the search still passes the default start as begindate.
		assertEquals(ymd(january.minusMonths(2)), started().getStringExtra("begindate"));
	}
}
