/*
 * Drives the park search screen against the stub server. One text view acts as the search button
 * while the field has text and as a cancel button when it is empty. A search either fills the
 * result list or shows a hint when nothing matches. A result row opens the park detail. The second
 * test edits the text and searches again between scrolls, checking that the emptied results never
 * leave the list out of step with its adapter.
 */
package com.dralatec.park;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkSearchTest extends ServerTest {

	@Test
	public void findsParksByKeywordAndOpensOne() {
		// the park tab's search icon passes the position it has
		ParkSearch search = Robolectric.buildActivity(ParkSearch.class, new Intent()
				.putExtra("latitude", 36.049337).putExtra("longititude", 103.858267)).setup().get();
		// This view's label and action follow the field's content, so the tests read its text
		// before clicking.
		TextView button = search.findViewById(R.id.search_btn_two);
		TextView hint = search.findViewById(R.id.park_search_hint);
		ListView results = search.findViewById(R.id.park_search_result);
		EditText edit = search.findViewById(R.id.searchedit);

		edit.setText("机场");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		// No park matches this keyword, so the hint shows in place of the list.
		waitUntil(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("暂时没有数据", hint.getText().toString());

		edit.setText("西关");
		button.performClick();
		// The count reaching 1 marks the reply as handled; ParkBrowseTest.names gives the rows'
		// names for the compare.
		waitUntil(() -> results.getAdapter().getCount() == 1);
		assertEquals("[西关什字地下停车场]", ParkBrowseTest.names(results).toString());
		assertEquals(View.GONE, hint.getVisibility());
		results.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ParkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("parkid"));
		// From search the detail gets activityindex 33, not the 3 that ParkDetailTest.open passes.
		assertEquals(33, detail.getIntExtra("activityindex", 0));

		// with the text cleared the button cancels back to the park tab
		search.findViewById(R.id.searchimage).performClick();
		assertEquals("取消", button.getText().toString());
		button.performClick();
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(HomeTabActivity.class.getName(), back.getComponent().getClassName());
		// The park tab is chosen by passing that tab's string resource as "tag".
		assertEquals(search.getString(R.string.park), back.getStringExtra("tag"));
	}

	/** Editing the text or searching again empties the shown results: the list is told before the user scrolls it. */
	@Test
	public void resultsEmptiedByEditingOrSearchingAgainScrollSafely() {
		ParkSearch search = Robolectric.buildActivity(ParkSearch.class, new Intent()
				.putExtra("latitude", 36.049337).putExtra("longititude", 103.858267)).setup().get();
		ListView results = search.findViewById(R.id.park_search_result);
		EditText edit = search.findViewById(R.id.searchedit);
		View button = search.findViewById(R.id.search_btn_two);
		edit.setText("停车");
		button.performClick();
		waitUntil(() -> results.getAdapter().getCount() > 3);
		// idleFor runs main-thread work posted with up to 100 ms delay, so the list has settled
		// before the text is edited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		edit.append("场");
		// Scrolling lays the list out, and ListView throws IllegalStateException when its
		// adapter's count changed without a notification, so this step fails unless the emptying
		// was announced.
		results.scrollListBy(300);
		button.performClick();
		waitUntil(() -> results.getAdapter().getCount() > 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Searching again with the same text empties the results once more, and the scroll comes
		// before the looper idles.
		button.performClick();
		results.scrollListBy(300);
		// Waiting for the new results also leaves no reply pending when finishRequests runs.
		waitUntil(() -> results.getAdapter().getCount() > 3);
	}
}
