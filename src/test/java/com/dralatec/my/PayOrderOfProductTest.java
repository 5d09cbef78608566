/*
 * Checks paying a product order from PayOrderOfProduct: a wallet payment that lowers the balance
 * by the price, the bank path and its order id, an unpaid order being offered again on a new
 * submit, the balance and password checks, and a user without a wallet password. Each test logs in
 * and submits through SubmitOrderOfProduct, waits for it to finish, and builds the payment screen
 * from the intent it started. State is shared through Constant.user, which the tests both read and
 * overwrite.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import draretix.LzBankPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayOrderOfProductTest extends ServerTest {

	/** Submits a lease product of park 1001 as its buy button does and opens the payment screen that follows. */
	private static PayOrderOfProduct submit(String productid, String producttype, String price) {
		return payScreen(submitting(productid, producttype, price));
	}

	/**
	 * These extras stand for a product of park 1001; the submit click sends the order to the
	 * server.
	 */
	private static SubmitOrderOfProduct submitting(String productid, String producttype, String price) {
		Intent buy = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderOfProduct.class);
		buy.putExtra("parkid", "1001");
		buy.putExtra("parkname", "西关什字地下停车场");
		buy.putExtra("productid", productid);
		buy.putExtra("productname", "车位租赁");
		buy.putExtra("producttype", producttype);
		buy.putExtra("validate", "2026-01-01至2026-01-31");
		buy.putExtra("price", price);
		buy.putExtra("SKIPINDEX", 20);
		SubmitOrderOfProduct submit = Robolectric.buildActivity(SubmitOrderOfProduct.class, buy).setup().get();
		submit.findViewById(R.id.submit_orders_submit).performClick();
		return submit;
	}

	private static PayOrderOfProduct payScreen(SubmitOrderOfProduct submit) {
		// The submit screen finishes only after the server replies, so the next started intent is
		// read after the wait and not before.
		waitUntil(submit::isFinishing);
		Intent next = shadowOf(submit).getNextStartedActivity();
		assertEquals(PayOrderOfProduct.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PayOrderOfProduct.class, next).setup().get();
	}

	private static void enterPaypasswd(String password) {
		// The payment password is typed into the latest dialog, and its gologin button confirms
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputpaypasswd)).setText(password);
		dialog.findViewById(R.id.gologin).performClick();
	}

	@Test
	public void productOrderIsPaidFromTheWallet() {
		Users.logIn("test", "123456");
		double balance = Constant.user.getAccountremain();
		PayOrderOfProduct pay = submit("2101", "月卡", "300");
		String shown = ((TextView) pay.findViewById(R.id.pay_product_detail)).getText().toString();
		assertTrue(shown, shown.contains("西关什字地下停车场") && shown.contains("300元"));
		pay.findViewById(R.id.pay_product_wallet).performClick();
		enterPaypasswd("123456");
		waitUntil(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The balance must drop by exactly the 300 price; the 0.001 tolerance covers the
		// comparison of doubles.
		assertEquals(balance - 300, Constant.user.getAccountremain(), 0.001);
	}

	@Test
	public void bankBalanceAndPasswordRules() {
		Users.logIn("test", "123456");
		PayOrderOfProduct pay = submit("2102", "季卡", "850");
		pay.findViewById(R.id.pay_product_bank).performClick();
		Intent bank = shadowOf(pay).getNextStartedActivity();
		assertEquals(LzBankPay.class.getName(), bank.getComponent().getClassName());
		// The bank screen receives the same order id that the payment screen was opened with.
		assertEquals(pay.getIntent().getStringExtra("orderid"), bank.getStringExtra("orderid"));
		// submitted again: the unpaid order is offered for payment
		SubmitOrderOfProduct again = submitting("2102", "季卡", "850");
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alarmtext) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		assertEquals(bank.getStringExtra("orderid"), payScreen(again).getIntent().getStringExtra("orderid"));

		// A balance of 100 is below the price of 850, so the wallet is refused with a toast.
		Constant.user.setAccountremain(100);
		pay.findViewById(R.id.pay_product_wallet).performClick();
		assertEquals("您的账户余额不足，请充值", ShadowToast.getTextOfLatestToast());

		Constant.user.setAccountremain(1000);
		pay.findViewById(R.id.pay_product_wallet).performClick();
		// Three wrong passwords each give 密码错误 and leave the screen open; the fourth clears
		// Constant.user and starts Login.
		for (int i = 0; i < 3; i++) {
			enterPaypasswd("000000");
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(!pay.isFinishing());
		enterPaypasswd("000000");
		assertNull(Constant.user);
		assertEquals(Login.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noWalletPasswordLeadsToTheScreensThatSetIt() {
		// This user has no wallet password; the balance is raised so the wallet check gets as far
		// as the password step.
		Users.logIn("driver", "654321");
		PayOrderOfProduct pay = submit("2101", "月卡", "300");
		Constant.user.setAccountremain(1000);
		pay.findViewById(R.id.pay_product_wallet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(MyInformationVerifyActivity.class.getName(), next.getComponent().getClassName());
		// The dialog's confirmation leads to identity verification with index 135.
		assertEquals(135, next.getIntExtra("index", -1));
	}
}
