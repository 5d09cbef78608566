/*
 * Tests the registration screen against the test server, reading the verification code from the
 * text message recorded by Robolectric's SMS shadow. open() clears that record before each case,
 * so lastSms() sees only messages sent by the current test. The cases cover a full registration
 * followed by a login as the new user, the field checks in the order the screen applies them, and
 * refusing any code when none was sent.
 */
package com.dralatec.my;

import static com.dralatec.my.LoginTest.toast;
import static com.dralatec.my.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {
	private Register register;

	@Before
	public void open() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		register = Robolectric.buildActivity(Register.class).setup().get();
	}

	/** The last text message sent, as the phone of that number receives it ("to: text"), or null. */
	static String lastSms() {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
	}

	/** The six-digit code of the last text message sent to this phone (once the app has taken the send report). */
	static String smsCode(String phone) {
		// Idling the main looper first runs pending main-thread work, such as handling the send
		// report, before the message is read.
		shadowOf(Looper.getMainLooper()).idle();
		// String.valueOf turns null into the text "null", so the match fails with a readable
		// assertion message rather than a NullPointerException; non-digits after the number are
		// skipped, so "13712345678: code 482913" gives 482913.
		Matcher m = Pattern.compile(Pattern.quote(phone) + ": \\D*(\\d{6})").matcher(String.valueOf(lastSms()));
		assertTrue(lastSms(), m.find());
		return m.group(1);
	}

	private void fill(String name, String passwd, String confirm, String phone) {
		type(register, R.id.username, name);
		type(register, R.id.passwd, passwd);
		type(register, R.id.confirmpasswd, confirm);
		type(register, R.id.phonenumber, phone);
	}

	private void submit(String expectedToast) {
		register.findViewById(R.id.registerbtn).performClick();
		toast(expectedToast);
	}

	@Test
	public void registerWithTheSmsCodeStoresTheUser() {
		fill("newuser", "abcdef", "abcdef", "13712345678");
		TextView sendcode = register.findViewById(R.id.sendcode);
		sendcode.performClick();
		// The countdown starts on the click; after 62 idled seconds it has run out and the button
		// text is restored.
		assertEquals("60秒", sendcode.getText().toString());
		type(register, R.id.code, smsCode("13712345678"));
		register.findViewById(R.id.checkbox).performClick();
		submit(register.getString(R.string.registersuccess));
		assertTrue(register.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(register.getString(R.string.sendcode), sendcode.getText().toString());

		Users.logIn("newuser", "abcdef");
		assertEquals("13712345678", Constant.user.getUserphone());
	}

	@Test
	public void badFieldsAWrongCodeAndTakenNamesOrPhonesAreRefused() {
		// Ten digits, so sending the code is refused and no message goes out.
		fill("someone", "abcdef", "abcdef", "1381234567");
		register.findViewById(R.id.sendcode).performClick();
		assertEquals(register.getString(R.string.phonenumbernotvalid), ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
		type(register, R.id.phonenumber, "13812345670");
		register.findViewById(R.id.sendcode).performClick();
		String code = smsCode("13812345670");

		type(register, R.id.passwd, "abcde");
		submit(register.getString(R.string.passwdcantempty));
		type(register, R.id.passwd, "abcdefg");
		submit(register.getString(R.string.passwdisnotmatch));
		type(register, R.id.confirmpasswd, "abcdefg");
		// Chooses a six-digit value that always differs from the real code.
		type(register, R.id.code, code.equals("123456") ? "654321" : "123456");
		submit(register.getString(R.string.validatecodecantempty));
		type(register, R.id.code, code);
		submit(register.getString(R.string.pleasereadprotocol));
		register.findViewById(R.id.checkbox).performClick();

		// A taken name gets through the local checks and is refused by the server.
		type(register, R.id.username, "test");
		submit(register.getString(R.string.usernamehasregister));
		// the button takes a corrected form again
		assertTrue(register.findViewById(R.id.registerbtn).isClickable());
		fill("someone", "abcdefg", "abcdefg", "13800138000");
		submit(register.getString(R.string.phonenumberhasregister));
		assertTrue(!register.isFinishing());
	}

	@Test
	public void withoutACodeSentNoCodeIsTaken() {
		fill("nocode", "abcdef", "abcdef", "13712340002");
		register.findViewById(R.id.checkbox).performClick();
		// Neither a short value nor the phone number itself is taken as a code when none was
		// requested.
		type(register, R.id.code, "0");
		submit(register.getString(R.string.validatecodecantempty));
		type(register, R.id.code, "13712340002");
		submit(register.getString(R.string.validatecodecantempty));
		assertTrue(!register.isFinishing());
	}
}
