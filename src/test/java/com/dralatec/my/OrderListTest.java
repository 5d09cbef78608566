package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class OrderListTest extends LoggedIn {

	/** The three tabs list the user's lease, off-peak and booking orders, newest first. */
	@Test
	public void tabsListTheOrdersOfTheirKind() {
		MyOrder hub = Robolectric.buildActivity(MyOrder.class).setup().get();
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
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.paybtn).getVisibility());

		hub.findViewById(R.id.parkbook).performClick();
		list = waitForRows(hub.getCurrentActivity(), R.id.orderlist, 1);
		assertEquals("平凉路公共停车场", text(row(list, 0), R.id.o_parkname));

		// an order's detail
		row(list, 0).findViewById(R.id.deletebtn).performClick();
		Intent detail = started();
		MyOrderScaning scan = Robolectric.buildActivity(MyOrderScaning.class, detail).setup().get();
		assertEquals("车位预订", text(scan, R.id.MYORDER_SCANNING_PRODUCTNAME));
		assertEquals(app.getString(R.string.havepay), text(scan, R.id.MYORDER_SCANNING_STATE));
		assertEquals("3元", text(scan, R.id.MYORDER_SCANNING_MONEY));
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
		assertEquals(View.GONE, refunded.findViewById(R.id.paybtn).getVisibility());

		hub.findViewById(R.id.parkcross).performClick();
		ListView cross = waitForRows(hub.getCurrentActivity(), R.id.orderlist, 2);
		View inUse = row(cross, 1);
		assertEquals("已支付", text(inUse, R.id.orderstate));
		assertEquals(View.GONE, inUse.findViewById(R.id.lookoverbtn).getVisibility());
		assertEquals(View.GONE, inUse.findViewById(R.id.paybtn).getVisibility());
	}
}
