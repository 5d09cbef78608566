/*
 * Checks wallet top-up: an amount of 0 is refused, a valid amount finishes PushMoney_N and starts
 * LzBankPay with a fresh order id each time, the bank page reports the order unpaid, and the
 * balance stays the same. The PostingWebView shadow records the page that the bank screen loads,
 * so the test can read it.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import draretix.BankPayTest.PostingWebView;
import draretix.LzBankPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PayTopUpTest extends ServerTest {

	/** Opens the top-up screen as MyWallet does, enters the amount and pays; returns the screen. */
	private static PushMoney_N topUp(String amount) {
		PushMoney_N push = Robolectric.buildActivity(PushMoney_N.class,
				new Intent(RuntimeEnvironment.getApplication(), PushMoney_N.class)).setup().get();
		((EditText) push.findViewById(R.id.push_money_amount)).setText(amount);
		// The click either refuses the amount with a toast or finishes the screen and starts the
		// bank; callers check which happened.
		push.findViewById(R.id.push_money_pay).performClick();
		return push;
	}

	@Test
	public void topUpGoesToTheBankWhichLeavesTheWalletUnpaid() {
		Users.logIn("test", "123456");
		double balance = Constant.user.getAccountremain();
		assertTrue(!topUp("0").isFinishing());
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		PushMoney_N push = topUp("50");
		assertTrue(push.isFinishing());
		Intent bank = shadowOf(push).getNextStartedActivity();
		assertEquals(LzBankPay.class.getName(), bank.getComponent().getClassName());
		assertNotEquals(bank.getStringExtra("orderid"),
				shadowOf(topUp("50")).getNextStartedActivity().getStringExtra("orderid"));
		Robolectric.buildActivity(LzBankPay.class, bank).setup();
		// page is filled only once the bank screen has been set up, so this check follows the
		// build.
		assertTrue(PostingWebView.page, PostingWebView.page.contains("订单未付款"));
		// Logging in again replaces Constant.user, so the balance compared is read anew after the
		// unpaid top-up.
		Users.logIn("test", "123456");
		assertEquals(balance, Constant.user.getAccountremain(), 0.001);
	}
}
