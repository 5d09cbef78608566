/*
 * Checks the unpaid off-peak order: paying it starts PayOrderOfProduct with the order's details as
 * extras, and deleting it leaves only the paid order, both on screen and on the server.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class OrderPayTest extends LoggedIn {

	private ListView offPeakOrders(int count) {
		// A new hub is built on each call, so the rows come from the server's current data and not
		// from an earlier list.
		MyOrder hub = Robolectric.buildActivity(MyOrder.class).setup().get();
		hub.findViewById(R.id.parkcross).performClick();
		return waitForRows(hub.getCurrentActivity(), R.id.orderlist, count);
	}

	/** Paying an unpaid order checks it with the server and opens the payment with it; deleting removes it. */
	@Test
	public void unpaidOrderIsPaidOrDeleted() {
		ListView list = offPeakOrders(2);
		View unpaid = row(list, 0);
		String orderid = text(unpaid, R.id.orderid);
		unpaid.findViewById(R.id.paybtn).performClick();
		// The pay button first checks the order with the server; the started intent and the toast
		// are then checked together.
		Intent pay = started();
		assertEquals(PayOrderOfProduct.class.getName(), pay.getComponent().getClassName());
		assertEquals("请在订单过期前完成支付", ShadowToast.getTextOfLatestToast());
		assertEquals(orderid, pay.getStringExtra("orderid"));
		// The order number is only required to be non-empty, since the server assigns it.
		assertFalse(pay.getStringExtra("ordernum").isEmpty());
		assertEquals("1002", pay.getStringExtra("parkid"));
		assertEquals("错时停车", pay.getStringExtra("productname"));
		assertEquals("日间卡", pay.getStringExtra("producttype"));
		assertEquals("160", pay.getStringExtra("price"));
		assertEquals("08:00至18:00", pay.getStringExtra("valitime"));

		unpaid.findViewById(R.id.deletebtn).performClick();
		// The list's context is the tab activity that owns it; waiting there for one row confirms
		// the list refreshed after the delete.
		waitForRows((Activity) list.getContext(), R.id.orderlist, 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A new hub still lists only the paid order, so the deletion reached the server and was
		// not only removed from the adapter.
		assertEquals("已支付", text(row(offPeakOrders(1), 0), R.id.orderstate));
	}
}
