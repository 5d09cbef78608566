/*
 * Tests the booking path from BookParkSpace through OrderDetail to PayResult, with everything
 * passed through the globals Constant.user, Constant.usercar and Constant.bookdata. choosePark
 * fills the BookData singleton with a fixed park and a given price. orderDetail builds
 * BookParkSpace, clicks submit and replays the started intent into a real OrderDetail. The tests
 * cover paying from the wallet, the redirect when there is no car, the balance, agreement and
 * wallet-password rules, and the offer to set a wallet password.
 */
package com.dralatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.my.MyInformationVerifyActivity;
import com.dralatec.my.Mycar;
import com.dralatec.my.PushMoney_N;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.BookData;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookParkSpaceTest extends ServerTest {

	/** The park space as the home popup's booking button sets it (park 1001: its booking product 3001, 5 yuan, 30 minutes). */
	private static void choosePark(String price) {
		// Reuses the global instance, and every setter overwrites whatever an earlier booking
		// left.
		Constant.bookdata = BookData.getInstance();
		Constant.bookdata.setParkname("西关什字地下停车场");
		Constant.bookdata.setParkaddress("城关区张掖路12号");
		Constant.bookdata.setParkid("1001");
		// A new order id on each call keeps two bookings in one test apart.
		Constant.bookdata.setOrderid(FunctionSource.createOrderid());
		Constant.bookdata.setPrice(price);
		Constant.bookdata.setReservationid("3001");
		Constant.bookdata.setMaxremaintime("30");
	}

	/** Books through BookParkSpace and returns the OrderDetail its submit button opens. */
	private static OrderDetail orderDetail() {
		BookParkSpace book = Robolectric.buildActivity(BookParkSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), BookParkSpace.class)).setup().get();
		// Submitting must start OrderDetail, which the next lines check before building it.
		book.findViewById(R.id.submit).performClick();
		Intent next = shadowOf(book).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDetail.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void enterPaypasswd(String password) {
		// Always uses the newest dialog, so it must be the password dialog that is open; gologin
		// is its confirm button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputpaypasswd)).setText(password);
		dialog.findViewById(R.id.gologin).performClick();
	}

	@Test
	public void bookingPaysFromTheWalletAndHoldsTheSpace() {
		Users.logIn("test", "123456");
		// Taken before booking, so the debit can be checked against this value.
		double balance = Constant.user.getAccountremain();
		choosePark("5");
		BookParkSpace book = Robolectric.buildActivity(BookParkSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), BookParkSpace.class)).setup().get();
		assertEquals("甘A12345", text(book, R.id.platenumber));
		assertEquals("30分钟", text(book, R.id.remaintime));
		OrderDetail detail = orderDetail();
		assertEquals(Constant.bookdata.getOrderid(), text(detail, R.id.orderid));
		// Ticks the agreement before buying; without it the buy is refused (see
		// balanceAgreementAndPasswordRules).
		detail.findViewById(R.id.checkbox).performClick();
		detail.findViewById(R.id.buy).performClick();
		enterPaypasswd("123456");
		// Payment is answered asynchronously; OrderDetail finishing marks the end.
		waitUntil(detail::isFinishing);
		// Exactly the 5 yuan price is debited; the 0.001 delta absorbs double rounding.
		assertEquals(balance - 5, Constant.user.getAccountremain(), 0.001);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayResult.class.getName(), next.getComponent().getClassName());
		// Characters 11 to 15 of the start time, which in a "date, space, HH:mm" layout are the
		// hours and minutes.
		String start = next.getStringExtra("currenttime").substring(11, 16);
		PayResult result = Robolectric.buildActivity(PayResult.class, next).setup().get();
		// The booked period on PayResult begins with that start time followed by a dash.
		assertTrue(text(result, R.id.remaintime).startsWith(start + "—"));
		assertEquals("恭喜您,已经成功预定西关什字地下停车场车位!", text(result, R.id.parkname));
		// A confirmation SMS goes to the logged-in user's phone number.
		assertEquals("13800138000",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void noCarSendsTheUserToMycar() {
		Users.logIn("test", "123456");
		choosePark("5");
		// An empty plate makes BookParkSpace ask, in a dialog, for a car to be added.
		Constant.usercar.setPlatenumber("");
		BookParkSpace book = Robolectric.buildActivity(BookParkSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), BookParkSpace.class)).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		Intent next = shadowOf(book).getNextStartedActivity();
		assertEquals(Mycar.class.getName(), next.getComponent().getClassName());
		// Mycar gets SKIPINDEX 7, and BookParkSpace finishes itself.
		assertEquals(7, next.getIntExtra("SKIPINDEX", -1));
		assertTrue(book.isFinishing());
	}

	@Test
	public void balanceAgreementAndPasswordRules() {
		Users.logIn("test", "123456");
		// A price far above the balance: the top-up button is shown and buying is refused with the
		// balance toast, even before the agreement is ticked.
		choosePark("100000");
		OrderDetail detail = orderDetail();
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.pushmoney).getVisibility());
		detail.findViewById(R.id.buy).performClick();
		assertEquals("您的账户余额不足，请充值", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.pushmoney).performClick();
		Intent topup = shadowOf(detail).getNextStartedActivity();
		assertEquals(PushMoney_N.class.getName(), topup.getComponent().getClassName());

		choosePark("5");
		detail = orderDetail();
		detail.findViewById(R.id.buy).performClick();
		// With enough balance, the unticked agreement is the next thing refused.
		assertEquals("请阅读协议", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.checkbox).performClick();
		detail.findViewById(R.id.buy).performClick();
		// The first three wrong passwords each give the error toast and keep the order screen
		// open.
		for (int i = 0; i < 3; i++) {
			enterPaypasswd("000000");
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
			assertTrue(!detail.isFinishing());
		}
		// A fourth wrong password logs the user out (Constant.user becomes null), closes the order
		// screen and starts Login.
		enterPaypasswd("000000");
		assertNull(Constant.user);
		assertTrue(detail.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noWalletPasswordOffersToSetOne() {
		// This user has no wallet password set, so buying shows a dialog instead of the password
		// entry.
		Users.logIn("driver", "654321");
		choosePark("5");
		OrderDetail detail = orderDetail();
		detail.findViewById(R.id.checkbox).performClick();
		detail.findViewById(R.id.buy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("亲，您尚未设置钱包密码", ((TextView) dialog.findViewById(R.id.alarmtext)).getText().toString());
		dialog.findViewById(R.id.gologin).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyInformationVerifyActivity.class.getName(), next.getComponent().getClassName());
		// Confirming the dialog opens MyInformationVerifyActivity with index 150.
		assertEquals(150, next.getIntExtra("index", -1));
		// "later" books without a wallet password
		double balance = Constant.user.getAccountremain();
		choosePark("5");
		detail = orderDetail();
		detail.findViewById(R.id.checkbox).performClick();
		detail.findViewById(R.id.buy).performClick();
		// The cancel button lets the booking go through and debits the wallet without asking for a
		// password.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(balance - 5, Constant.user.getAccountremain(), 0.001);
	}
}
