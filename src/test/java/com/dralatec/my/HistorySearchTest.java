package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatec.itravel.R;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistorySearchTest extends LoggedIn {

	private ParkSearchAty open() {
		ExListView history = Robolectric.buildActivity(ExListView.class).setup().get();
		history.findViewById(R.id.searchbtn).performClick();
		ParkSearchAty search = Robolectric.buildActivity(ParkSearchAty.class, started()).setup().get();
		waitUntil(() -> !app.getSharedPreferences("downloadparknames", Context.MODE_PRIVATE)
				.getBoolean("downloadparknames", true));
		return search;
	}

	/** A park name completed from its pinyin, then its records in the default range (two months). */
	@Test
	public void searchByParkName() {
		ParkSearchAty search = open();
		((EditText) search.findViewById(R.id.et_park_name)).setText("pingliang");
		ListView names = (ListView) search.findViewById(R.id.list_auto);
		assertEquals("平凉路公共停车场", names.getAdapter().getItem(0));
		names.performItemClick(names.getChildAt(0), 0, 0);
		assertEquals("平凉路公共停车场", text(search, R.id.et_park_name));
		search.findViewById(R.id.btn_search).performClick();
		ListView found = waitForRows(search, R.id.lv_park_search, 1);
		assertEquals(View.GONE, search.findViewById(R.id.searchLayout).getVisibility());
		assertEquals("平凉路公共停车场", text(row(found, 0), R.id.record_parkname));
	}

	/** All records of the range, five at a time. */
	@Test
	public void recordsLoadFiveAtATime() {
		ParkSearchAty search = open();
		search.findViewById(R.id.btn_search).performClick();
		ListView found = waitForRows(search, R.id.lv_park_search, 5);
		assertEquals("加载更多", text(search, R.id.load));
		search.findViewById(R.id.load).performClick();
		waitForRows(search, R.id.lv_park_search, 6);
		assertEquals("全部加载完毕", text(search, R.id.load));
		assertTrue(text(row(found, 5), R.id.record_intime).contains(LocalDate.now().minusDays(55).toString()));
	}

	/** The default start is two months back, a valid date in January and at a month's end too; an end before the start is refused. */
	@Test
	public void dateRangeIsValidAndOrdered() {
		LocalDate january = LocalDate.of(LocalDate.now().getYear() + 1, 1, 31);
		setClock(january.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
		ParkSearchAty search = open();
		assertEquals(OrderSearchTest.ymd(january.minusMonths(2)), text(search, R.id.et_from));
		assertEquals(OrderSearchTest.ymd(january), text(search, R.id.et_to));
		pickDate(search.findViewById(R.id.et_to), january.getYear() - 1, 10, 14);
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("截止日期应该晚于起始日期", ShadowToast.getTextOfLatestToast());
		// an end before today but after the start shown is searched
		pickDate(search.findViewById(R.id.et_to), january.getYear(), 0, 15);
		search.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> search.findViewById(R.id.searchLayout).getVisibility() == View.GONE);
	}

	/** Back from one park's records to a search of all parks: those load five at a time too. */
	@Test
	public void secondSearchLoadsFiveAtATime() {
		ParkSearchAty search = open();
		EditText name = (EditText) search.findViewById(R.id.et_park_name);
		name.setText("平凉路公共停车场");
		search.findViewById(R.id.btn_search).performClick();
		waitForRows(search, R.id.lv_park_search, 1);
		search.findViewById(R.id.back).performClick();
		name.setText("");
		search.findViewById(R.id.btn_search).performClick();
		waitForRows(search, R.id.lv_park_search, 5);
		assertTrue(search.findViewById(R.id.load).isShown());
		search.findViewById(R.id.load).performClick();
		waitForRows(search, R.id.lv_park_search, 6);
	}
}
