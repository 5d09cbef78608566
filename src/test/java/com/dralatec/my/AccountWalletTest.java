/*
 * Tests setting the wallet password. An SMS code is checked on MyInformationVerifyActivity, then
 * six keypad digits are entered on MyInformationSetPayActivity and repeated on
 * MyInformationSetPaySecActivity. Each screen is built from the Intent the previous one started,
 * which carries "index" and then "firstpasswd" forward. keys() taps the keypad grid and shown()
 * reads the six digit boxes. Success is checked by logging in again and comparing the stored pay
 * password with the MD5 of the digits.
 */
package com.dralatec.my;

import static com.dralatec.my.LoginTest.toast;
import static com.dralatec.my.LoginTest.type;
import static com.dralatec.my.RegisterTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dralatec.home.OrderDetail;
import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountWalletTest extends ServerTest {

	/** Taps the keypad: digits, ' ' for the blank key, or '<' for the backspace key. */
	private static void keys(Activity a, String keys) {
		GridView pad = a.findViewById(R.id.gridView1);
		for (char k : keys.toCharArray()) {
			// Maps a key to a grid position: '1' to '9' give 0 to 8 (for example '5' - '1' = 4), '
			// ' gives 9, '0' gives 10 and '<' gives 11. Any other character falls through to k -
			// '1' and gives an arbitrary position.
			int position = k == '<' ? 11 : k == '0' ? 10 : k == ' ' ? 9 : k - '1';
			// Clicks the drawn child at that position, so the grid's item listener receives the
			// view, position and id 0.
			pad.performItemClick(pad.getChildAt(position), position, 0);
		}
	}

	private static String shown(Activity a) {
		StringBuilder digits = new StringBuilder();
		for (int id : new int[] { R.id.edtPass1, R.id.edtPass2, R.id.edtPass3, R.id.edtPass4, R.id.edtPass5,
				R.id.edtPass6 }) {
			// Empty boxes add nothing, so after a backspace the string shrinks, for example from
			// "1357" to "135".
			digits.append(((TextView) a.findViewById(id)).getText());
		}
		return digits.toString();
	}

	@Test
	public void walletPasswordIsVerifiedBySmsEnteredTwiceAndReturnsToTheOrder() {
		Users.logIn("driver", "654321");
		// User driver starts with an empty pay password, so the later MD5 must come from this
		// test.
		assertEquals("", Constant.user.getPaypasswd());
		// Index 150 is expected back unchanged on the Intent that verification starts.
		Intent fromOrder = new Intent().putExtra("index", 150);
		MyInformationVerifyActivity verify =
				Robolectric.buildActivity(MyInformationVerifyActivity.class, fromOrder).setup().get();
		verify.findViewById(R.id.btnReSend).performClick();
		String code = smsCode("13900139000");
		// Always differs from the real code, so the first submit must be refused.
		type(verify, R.id.edtCode, code.equals("123456") ? "654321" : "123456");
		verify.findViewById(R.id.btnSubmit).performClick();
		toast("验证码错误");
		type(verify, R.id.edtCode, code);
		verify.findViewById(R.id.btnSubmit).performClick();
		Intent next = shadowOf(verify).getNextStartedActivity();
		assertEquals(150, next.getIntExtra("index", -1));

		MyInformationSetPayActivity first = Robolectric.buildActivity(MyInformationSetPayActivity.class, next).setup().get();
		keys(first, "1357");
		assertEquals("1357", shown(first));
		keys(first, "<");
		assertEquals("135", shown(first));
		// Only three boxes are free after "135", so "902" fills them. The sixth digit starts the
		// second screen, and the trailing "4" shows nowhere.
		keys(first, "9024");
		assertEquals("135902", shown(first));
		next = shadowOf(first).getNextStartedActivity();
		assertEquals(MyInformationSetPaySecActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("135902", next.getStringExtra("firstpasswd"));

		MyInformationSetPaySecActivity second =
				Robolectric.buildActivity(MyInformationSetPaySecActivity.class, next).setup().get();
		// Last digit 3 against the stored 2 makes the confirmation refuse.
		keys(second, "135903");
		second.findViewById(R.id.btnFinish).performClick();
		toast("两次输入的密码不一致");
		// The backspace clears the sixth box and "2" refills it, giving a matching "135902".
		keys(second, "<2");
		assertEquals("135902", shown(second));
		second.findViewById(R.id.btnFinish).performClick();
		toast("钱包密码设置成功");
		assertTrue(second.isFinishing());
		assertEquals(OrderDetail.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		Users.logIn("driver", "654321");
		// The server keeps the MD5 of the digits, not the digits themselves.
		assertEquals(FunctionSource.getMD5Code("135902"), Constant.user.getPaypasswd());
	}

	@Test
	public void withoutACodeSentNoCodeIsTakenAndTheKeypadsNeitherSkipNorPrintDigits() {
		// Built without an Intent and with no code sent, so both a short code and the phone number
		// must be refused.
		MyInformationVerifyActivity verify = Robolectric.buildActivity(MyInformationVerifyActivity.class).setup().get();
		for (String code : new String[] { "0", "13900139000" }) {
			type(verify, R.id.edtCode, code);
			verify.findViewById(R.id.btnSubmit).performClick();
			toast("验证码错误");
		}
		assertNull(shadowOf(verify).getNextStartedActivity());

		MyInformationSetPayActivity first = Robolectric.buildActivity(MyInformationSetPayActivity.class).setup().get();
		// System.out is captured so the test can check that no digit is printed, and it is
		// restored in the finally block even if an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The blank key adds no digit and starts nothing. "13 " leaves two digits, and "5902"
			// then fills the six that the next assertion reads.
			keys(first, "13 ");
			assertNull(shadowOf(first).getNextStartedActivity());
			keys(first, "5902");
			Intent next = shadowOf(first).getNextStartedActivity();
			assertEquals("135902", next.getStringExtra("firstpasswd"));
			keys(Robolectric.buildActivity(MyInformationSetPaySecActivity.class, next).setup().get(), "135902");
		} finally {
			System.setOut(out);
		}
		// \D* matches only text with no digits, and the message shows what was printed if it
		// fails.
		assertTrue(printed.toString(), printed.toString().matches("\\D*"));
	}
}
