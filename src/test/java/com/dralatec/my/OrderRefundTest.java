/*
 * Follows a lease order's refund: the not-yet-begun order is refunded through ReturnBackFund, is
 * then listed as 退款中, and its progress screen reports the request accepted, while the refunded
 * order's progress shows a timestamp.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralatec.itravel.R;
import com.dralatec.testing.RealTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class OrderRefundTest extends LoggedIn {

	private ListView leaseOrders() {
		MyOrder hub = Robolectric.buildActivity(MyOrder.class).setup().get();
		// The lease tab is the hub's first tab; its two stock rows are the not-yet-begun order and
		// the refunded one, in that order.
		return waitForRows(hub.getCurrentActivity(), R.id.orderlist, 2);
	}

	private RefundDetail progress(View row) {
		// On both refunding and refunded rows, lookoverbtn opens the progress screen, which is
		// built from the intent the click started.
		row.findViewById(R.id.lookoverbtn).performClick();
		return Robolectric.buildActivity(RefundDetail.class, started()).setup().get();
	}

	/** A paid order not yet begun is refunded on request; its progress shows the request accepted. */
	@Test
	public void applyForARefundAndFollowIt() {
		// On a paid order whose term has not begun, the same button opens the refund request
		// instead.
		row(leaseOrders(), 0).findViewById(R.id.lookoverbtn).performClick();
		Intent apply = started();
		ReturnBackFund fund = Robolectric.buildActivity(ReturnBackFund.class, apply).setup().get();
		assertEquals("西关什字地下停车场包月停车月卡", text(fund, R.id.ordername));
		assertEquals("300元", text(fund, R.id.price));
		fund.findViewById(R.id.ok).performClick();
		// The success layout appears only after the server answers, so the test waits for it
		// rather than asserting straight away.
		waitUntil(() -> fund.findViewById(R.id.successlayout).getVisibility() == View.VISIBLE);

		// The list is loaded again so the row's state reflects the server after the refund
		// request.
		View refunding = row(leaseOrders(), 0);
		assertEquals("退款中", text(refunding, R.id.orderstate));
		RefundDetail detail = progress(refunding);
		waitUntil(() -> text(detail, R.id.applytime).endsWith("已受理"));
	}

	/** A refunded order's progress shows when the money came back. */
	@Test
	public void refundedOrderShowsWhenTheMoneyCameBack() {
		RefundDetail detail = progress(row(leaseOrders(), 1));
		// The time must be a complete yyyy-MM-dd HH:mm:ss stamp, so an empty or partial value
		// keeps the wait from succeeding.
		waitUntil(() -> text(detail, R.id.refundsuccesstime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
