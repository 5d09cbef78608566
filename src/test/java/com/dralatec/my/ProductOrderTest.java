/*
 * Drives the product order form against the test server: a first submit by a logged-in user leads
 * to the payment screen, a second submit of the same park and product brings the server's
 * duplicate-order dialog, and a sold-out product only toasts. The dialog's confirm button reopens
 * payment with the first order's id and number, so the test keeps those from the first intent. The
 * helper builds the form with the extras a product row passes and clicks submit at once, so each
 * case starts from a fully set-up activity.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest extends ServerTest {

	/** Opens the order form as a product row's buy button does, and submits it. */
	private static SubmitOrderOfProduct submit(String parkid, String productid, String parkname, String type, String price) {
		// setup() takes the form through create, start and resume, so its views exist before the
		// click; the product name, validity and SKIPINDEX extras are the same for every call.
		SubmitOrderOfProduct form = Robolectric.buildActivity(SubmitOrderOfProduct.class, new Intent()
				.putExtra("parkid", parkid).putExtra("parkname", parkname).putExtra("productid", productid)
				.putExtra("productname", "车位租赁").putExtra("producttype", type).putExtra("price", price)
				.putExtra("validate", "2024-01-01至2024-01-31").putExtra("SKIPINDEX", 20)).setup().get();
		form.findViewById(R.id.submit_orders_submit).performClick();
		return form;
	}

	@Test
	public void submittedOrderGoesToPaymentAndIsNotSubmittedTwice() {
		Constant.user = null;
		Users.logIn("test", "123456");
		SubmitOrderOfProduct form = submit("1007", "2104", "平凉路公共停车场", "月卡", "200");
		assertEquals("平凉路公共停车场(月卡)",
				((TextView) form.findViewById(R.id.submit_orders_parkname)).getText().toString());
		// The payment screen starts only after the server replies, so the test waits for it;
		// getNextStartedActivity then takes the intent off the queue.
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(PayOrderOfProduct.class.getName(), pay.getComponent().getClassName());
		// Kept to check that the duplicate-order dialog and the second payment intent name this
		// same order.
		String orderid = pay.getStringExtra("orderid");
		assertEquals("200", pay.getStringExtra("price"));
		assertEquals("订单已提交，请在24小时内支付", ShadowToast.getTextOfLatestToast());

		// the same product again: the server has the unpaid order and names it
		SubmitOrderOfProduct again = submit("1007", "2104", "平凉路公共停车场", "月卡", "200");
		// (the progress dialog shows first)
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alarmtext) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("亲,您已经提交了本产品的订单,无需重复提交,订单号为:" + orderid,
				((TextView) dialog.findViewById(R.id.alarmtext)).getText().toString());
		dialog.findViewById(R.id.gologin).performClick();
		Intent payAgain = shadowOf(again).getNextStartedActivity();
		assertEquals(PayOrderOfProduct.class.getName(), payAgain.getComponent().getClassName());
		assertEquals(orderid, payAgain.getStringExtra("orderid"));
		assertEquals(pay.getStringExtra("ordernum"), payAgain.getStringExtra("ordernum"));

		// a sold-out product is refused
		SubmitOrderOfProduct soldOut = submit("1001", "2103", "西关什字地下停车场", "年卡", "3200");
		waitUntil(() -> "抱歉，本产品已经售完".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(soldOut).getNextStartedActivity());
	}
}
