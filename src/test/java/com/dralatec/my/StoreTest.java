/*
 * Tests the favourite parks of a logged-in user: opening one, deleting chosen ones, clearing them
 * all, and ending a pull-to-refresh whose request fails. Helpers such as waitForRows, row, text
 * and started come from LoggedIn. row(list, 1) is the first park, because position 0 is the list's
 * refresh header.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.park.ParkDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends LoggedIn {

	/** Favourite parks are listed and opened; chosen ones are deleted; the rest are cleared. */
	@Test
	public void favouritesListedOpenedDeletedAndCleared() {
		MyStore store = Robolectric.buildActivity(MyStore.class).setup().get();
		ListView list = waitForRows(store, R.id.storelist, 2);
		View first = row(list, 1);
		assertEquals("西关什字地下停车场", text(first, R.id.parkname));
		list.performItemClick(first, 1, 0);
		Intent open = started();
		assertEquals(ParkDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("parkid"));
		assertEquals(21, open.getIntExtra("activityindex", 0));

		MyStore again = Robolectric.buildActivity(MyStore.class).setup().get();
		ListView list2 = waitForRows(again, R.id.storelist, 2);
		again.findViewById(R.id.delete).performClick();
		// Delete with nothing chosen only toasts; the item click then marks one, and the button
		// shows the count.
		again.findViewById(R.id.deletebtn).performClick();
		assertEquals("没有选择要删除的选项", ShadowToast.getTextOfLatestToast());
		list2.performItemClick(row(list2, 1), 1, 0);
		assertEquals("删除(1)", text(again, R.id.deletebtn));
		again.findViewById(R.id.deletebtn).performClick();
		waitForRows(again, R.id.storelist, 1);
		assertEquals("平凉路公共停车场", text(row((ListView) again.findViewById(R.id.storelist), 1), R.id.parkname));

		again.findViewById(R.id.delete).performClick();
		// Clearing removes the favourites on the server, so a freshly opened store also shows zero
		// rows and the empty text.
		again.findViewById(R.id.clearbtn).performClick();
		waitUntil(() -> again.findViewById(R.id.emptytext).getVisibility() == View.VISIBLE);
		MyStore empty = Robolectric.buildActivity(MyStore.class).setup().get();
		waitForRows(empty, R.id.storelist, 0);
		waitUntil(() -> empty.findViewById(R.id.emptytext).getVisibility() == View.VISIBLE);
	}

	/** A pull to refresh whose request fails ends the refresh. */
	@Test
	public void failedRefreshEnds() {
		MyStore store = Robolectric.buildActivity(MyStore.class).setup().get();
		awaitRequests();
		ListView list = (ListView) store.findViewById(R.id.storelist);
		// Stopping the stub makes the refresh request fail; finally restarts it even if an
		// assertion fails, so later tests keep their server.
		StubServer.stop();
		try {
			// A press, a small move, a 3000-pixel drag and a release pull the header far enough to
			// start a refresh, as its text then shows.
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 30, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 3000, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 3000, 0));
			assertEquals("正在刷新...", text(row(list, 0), R.id.LIST_REFRESH_INFOR));
			awaitRequests();
		} finally {
			StubServer.start();
		}
		// After the failure the header text is cleared, so the refresh has ended.
		assertEquals("", text(row(list, 0), R.id.LIST_REFRESH_INFOR));
	}
}
