/*
 * Tests the park tab: the networked park list paged in tens, opening a park, filtering by kind,
 * region and trade circle, the region popup's preselected district, and a park list fetched twice.
 * Before each case the region tables are filled through the same sync class, and the test waits
 * until the database holds more than one region. The list wraps its adapter for header and footer,
 * so rows() unwraps it to count parks only, while footer() reads the wrapper's last item.
 */
package com.dralatec.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.DataBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkBrowseTest extends ServerTest {
	private ParkActivity park;
	private LotsList list;

	/** Fills the region tables as the first start's sync does, then opens the park tab. */
	@Before
	public void openParkTab() {
		syncRegions();
		park = Robolectric.buildActivity(ParkActivity.class).setup().get();
		list = (LotsList) park.findViewById(R.id.my_lv);
	}

	public static void syncRegions() {
		// A bare activity serves only as the context the sync and the database need.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] done = new boolean[1];
		new Region_TradeCircle(any, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// done follows the latest message only, so a later message with another what
				// clears it again.
				done[0] = msg.what == 127;
			}
		}).doget();
		waitUntil(() -> done[0] && DataBase.find_region(any).size() > 1);
	}

	/** The park names of the list's rows, in order. */
	static List<String> names(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping keeps header and footer rows from being read as parks.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((TextView) a.getView(i, null, list).findViewById(R.id.TEXTVIEW_LOTNAME)).getText().toString());
		}
		return names;
	}

	private String footer() {
		// Returns null when no footer is attached, as checked after filtering by kind.
		if (list.getFooterViewsCount() == 0) {
			return null;
		}
		ListAdapter a = list.getAdapter();
		return ((TextView) a.getView(a.getCount() - 1, null, list).findViewById(R.id.footercontent)).getText().toString();
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void waitForRows(int n) {
		try {
			// Also waiting for the footer to leave its loading text avoids reading a page that is
			// still arriving; on timeout the error lists the rows and footer seen.
			waitUntil(() -> rows(list) == n && !"加载中...".equals(footer()));
		} catch (AssertionError e) {
			throw new AssertionError(n + " rows wanted, shown " + names(list) + ", footer " + footer(), e);
		}
	}

	/** Picks a region (first list) and then an entry of its trade circles (second list) in the popup. */
	private void pick(int region, int circle) {
		park.findViewById(R.id.block).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView first = popup.findViewById(R.id.first), third = popup.findViewById(R.id.third);
		// Null views are passed, so the listeners work from position and id alone.
		first.performItemClick(null, region, region);
		third.performItemClick(null, circle, circle);
	}

	@Test
	public void listsNetworkedParksNearestFirstAndPagesIn() {
		waitForRows(10);
		List<String> rows = names(list);
		assertEquals("平凉路公共停车场", rows.get(0));
		assertTrue(rows.toString(), !rows.contains("费家营路边停车场"));
		assertEquals("加载更多", footer());
		// Position 11 is the footer after the header and ten parks, so the click loads the next
		// page, 13 parks in all.
		list.performItemClick(null, 11, 11);
		waitForRows(13);
		assertEquals("已全部加载完", footer());

		// tapping a park opens its detail
		list.performItemClick(null, 1, 1);
		// With the header at position 0, position 1 is the first park, so the intent carries that
		// park's id.
		Intent detail = shadowOf(park).getNextStartedActivity();
		assertEquals(ParkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1007", detail.getStringExtra("parkid"));
		assertEquals(3, detail.getIntExtra("activityindex", 0));
	}

	/** Picks a kind of park in the spinner (as the spinner tells its listener). */
	private void select(int position) {
		Spinner kind = park.findViewById(R.id.isjoin);
		// Calls the spinner's listener directly with the position, as a user's pick would.
		kind.getOnItemSelectedListener().onItemSelected(kind, null, position, position);
	}

	@Test
	public void filtersByKindRegionAndTradeCircle() {
		waitForRows(10);
		select(1);
		waitUntil(() -> rows(list) == 3);
		assertEquals("[庆阳路路边停车场, 费家营路边停车场, 西固城公共停车场]", names(list).toString());
		assertEquals(null, footer());

		select(0);
		waitForRows(10);
		pick(1, 1);
		TextView block = park.findViewById(R.id.block);
		assertEquals("西关什字", block.getText().toString());
		waitUntil(() -> rows(list) == 3);
		assertEquals("[南关什字公共停车场, 张掖路步行街停车场, 西关什字地下停车场]", names(list).toString());

		pick(3, 0);
		assertEquals("安宁区", block.getText().toString());
		waitUntil(() -> rows(list) == 1);
		assertEquals("培黎广场地下停车场", names(list).get(0));

		// Picking the first entry of both lists resets the filter to the whole list and the button
		// to its default label.
		pick(0, 0);
		assertEquals("位置", block.getText().toString());
		waitForRows(10);
	}

	/** The area popup opened on its second district reports that district for a circle tapped at once. */
	@Test
	public void areaPopupReportsItsPreselectedDistrict() {
		List<RegionData> districts = Arrays.asList(new RegionData("城关区", "620102"), new RegionData("七里河区", "620103"));
		List<List<TradeCircleData>> circles = Arrays.asList(Arrays.asList(new TradeCircleData("1", "620102", "西关什字")),
				Arrays.asList(new TradeCircleData("2", "620103", "西站")));
		// Built directly with two districts and index 1 preselected; a child click straight after
		// must report parent position 1, not the first district.
		BlockPopUpWindow popup = new BlockPopUpWindow(park, list, districts, circles, 1);
		int[] district = { -1 };
		popup.condistionList.setOnGroup_ChildItemClick(new CondistionList.OnGroup_ChildItemClick() {
			public void onGroupclicked(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onChildclicked(AdapterView<?> parent, View view, int position, long id, int parentPosition) {
				district[0] = parentPosition;
			}
		});
		popup.condistionList.childListView.performItemClick(null, 0, 0);
		assertEquals(1, district[0]);
	}

	/** A park list fetched again holds the parks of its last reply only. */
	@Test
	public void parkListFetchedAgainIsNotDoubled() {
		int[] replies = { 0 };
		GetParkListFromNetWork parks = new GetParkListFromNetWork("http://api.service.example:8000/android/getjoinparkinfo/",
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(android.os.Message msg) {
						// Adds one for a what of 22 and 100 for anything else, so one unexpected
						// message breaks the exact waits.
						replies[0] += msg.what == 22 ? 1 : 100;
					}
				}, park);
		parks.post();
		waitUntil(() -> replies[0] == 1);
		int first = parks.getList().size();
		assertTrue(first > 0);
		parks.post();
		waitUntil(() -> replies[0] == 2);
		// The second post must replace the list, not append to it, so the size equals the first.
		assertEquals(first, parks.getList().size());
	}
}
