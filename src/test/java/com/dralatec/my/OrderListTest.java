/*
 * Checks the order screens reached through the MyOrder tab hub: each tab's list and its rows,
 * which buttons each order state offers, and that no loading dialog is left showing after a
 * reload, a load-more without network or a failed reply. The @Config applies the RealTabs shadows
 * so that the hub's getCurrentActivity returns the tab's own activity, which the tests check with
 * instanceof. Data comes from the stub server; the test that edits it restores the server in
 * finally, and the test that stops it starts it again before asserting.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.testing.RealTabs;
import com.dralatec.tools.Constant;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class OrderListTest extends LoggedIn {

	/** The three tabs list the user's lease, off-peak and booking orders, newest first. */
	@Test
	public void tabsListTheOrdersOfTheirKind() {
		MyOrder hub = Robolectric.buildActivity(MyOrder.class).setup().get();
		// The lease tab is the one shown when the hub opens, before any tab button is clicked.
		Activity lease = hub.getCurrentActivity();
		assertTrue(lease instanceof OrderBaseActivity);
		ListView list = waitForRows(lease, R.id.orderlist, 2);
		View paid = row(list, 0);
		assertEquals("西关什字地下停车场(月卡)", text(paid, R.id.o_parkname));
		assertEquals("已支付", text(paid, R.id.orderstate));
		assertEquals("已退款", text(row(list, 1), R.id.orderstate));

		hub.findViewById(R.id.parkcross).performClick();
		Activity cross = hub.getCurrentActivity();
		assertTrue(cross instanceof MyOrderParkCross);
		list = waitForRows(cross, R.id.orderlist, 2);
		assertEquals("东方红广场地下停车场(日间卡)", text(row(list, 0), R.id.o_parkname));
		assertEquals(app.getString(R.string.havenopay), text(row(list, 0), R.id.orderstate));
		// An unpaid off-peak order shows its pay button.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.paybtn).getVisibility());

		hub.findViewById(R.id.parkbook).performClick();
		list = waitForRows(hub.getCurrentActivity(), R.id.orderlist, 1);
		assertEquals("平凉路公共停车场", text(row(list, 0), R.id.o_parkname));

		// an order's detail, with the order's car
		Constant.usercar.setPlatenumber("甘A54321"); // the user's car has changed since
		// On a booking row, the view with id deletebtn is the one that opens the order's detail.
		row(list, 0).findViewById(R.id.deletebtn).performClick();
		Intent detail = started();
		MyOrderScaning scan = Robolectric.buildActivity(MyOrderScaning.class, detail).setup().get();
		assertEquals("车位预订", text(scan, R.id.MYORDER_SCANNING_PRODUCTNAME));
		assertEquals(app.getString(R.string.havepay), text(scan, R.id.MYORDER_SCANNING_STATE));
		assertEquals("3元", text(scan, R.id.MYORDER_SCANNING_MONEY));
		assertEquals("甘A12345", text(scan, R.id.MYORDER_SCANNING_CARNUMBER));
	}

	/** Only a paid order whose term has not begun offers a refund; refunding and refunded ones their progress. */
	@Test
	public void refundIsOfferedOnlyBeforeTheTermBegins() {
		MyOrder hub = Robolectric.buildActivity(MyOrder.class).setup().get();
		ListView lease = waitForRows(hub.getCurrentActivity(), R.id.orderlist, 2);
		View notBegun = row(lease, 0), refunded = row(lease, 1);
		assertEquals(View.VISIBLE, notBegun.findViewById(R.id.lookoverbtn).getVisibility());
		assertEquals(app.getString(R.string.refund), text(notBegun, R.id.lookoverbtn));
		assertEquals(app.getString(R.string.refunddetail), text(refunded, R.id.lookoverbtn));
		// A refunded order offers no pay button, only its refund progress.
		assertEquals(View.GONE, refunded.findViewById(R.id.paybtn).getVisibility());

		hub.findViewById(R.id.parkcross).performClick();
		ListView cross = waitForRows(hub.getCurrentActivity(), R.id.orderlist, 2);
		View inUse = row(cross, 1);
		assertEquals("已支付", text(inUse, R.id.orderstate));
		// A paid off-peak order already in use shows neither refund nor pay.
		assertEquals(View.GONE, inUse.findViewById(R.id.lookoverbtn).getVisibility());
		assertEquals(View.GONE, inUse.findViewById(R.id.paybtn).getVisibility());
	}

	private static void noSpinnerShows() {
		// Every dialog that has been shown must now be dismissed; if none was shown, the check
		// passes.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	private static int orders(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.orderlist);
		// A ListView that has footers wraps its adapter and counts them, so footers are subtracted
		// to leave just the orders.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** A tab that comes back while its orders load lists them once, and no spinner stays. */
	@Test
	public void tabBackWhileLoadingListsItsOrdersOnce() {
		// Pausing and resuming before the first reply arrives acts like switching away from the
		// tab and back while it loads; 2, 2 and 1 match the stock data, so a second load adding
		// the same orders would raise these counts.
		Activity lease = Robolectric.buildActivity(OrderBaseActivity.class).create().start().resume().pause().resume()
				.visible().get();
		Activity cross = Robolectric.buildActivity(MyOrderParkCross.class).create().start().resume().pause().resume()
				.visible().get();
		Activity book = Robolectric.buildActivity(MyOrderParkBook.class).create().start().resume().pause().resume()
				.visible().get();
		awaitRequests();
		assertEquals(2, orders(lease));
		assertEquals(2, orders(cross));
		assertEquals(1, orders(book));
		noSpinnerShows();
	}

	/** Load more without a network leaves no spinner. */
	@Test
	public void loadMoreWithoutNetworkLeavesNoSpinner() throws Exception {
		restartServer(data -> {
			for (int i = 0; i < 10; i++) {
				// Each pass adds one order for product 2101 and one for 3003, twenty in total, so
				// the lease and booking lists both have more than the ten rows waited for.
				data.getJSONArray("orders").put(new JSONObject("{userid: '1', productid: '2101', state: 1, daysago: 30}"))
						.put(new JSONObject("{userid: '1', productid: '3003', state: 1, daysago: 30}"));
			}
		});
		try {
			ListView lease = waitForRows(Robolectric.buildActivity(OrderBaseActivity.class).setup().get(),
					R.id.orderlist, 10);
			ListView book = waitForRows(Robolectric.buildActivity(MyOrderParkBook.class).setup().get(),
					R.id.orderlist, 10);
			// With no active network, the item clicks below must not leave a spinner open.
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			// Position 10 is one past the ten rows waited for, and no view is passed with the
			// click.
			lease.performItemClick(null, 10, 0);
			book.performItemClick(null, 10, 0);
			noSpinnerShows();
		} finally {
			StubServer.stop();
			StubServer.start();
		}
	}

	/** A failed reply leaves no spinner. */
	@Test
	public void failedReplyLeavesNoSpinner() {
		// With the server stopped, the off-peak tab's request fails; the server is started again
		// in finally so later tests still have it.
		StubServer.stop();
		try {
			Robolectric.buildActivity(MyOrderParkCross.class).setup();
			awaitRequests();
		} finally {
			StubServer.start();
		}
		noSpinnerShows();
	}
}
