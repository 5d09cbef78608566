/*
 * Drives the password-recovery screens hosted by FindBackPasswd, against the test server that
 * ServerTest provides. open() builds a fresh host before each test. The phone and email tests each
 * walk from the lookup screen, through every refusal toast, to the set-password screen, which is
 * built from the Intent that lookup started. They end by logging in with the new password. The
 * phone path reads the sent code through RegisterTest.smsCode, and the email path reads
 * Constant.currentsmsvalidatecode.
 */
package com.dralatec.my;

import static com.dralatec.my.LoginTest.toast;
import static com.dralatec.my.LoginTest.type;
import static com.dralatec.my.RegisterTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.testing.RealTabs;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class AccountRecoveryTest extends ServerTest {
	// Rebuilt by open() before every test, so each test starts on the host's first child screen.
	private FindBackPasswd host;

	@Before
	public void open() {
		host = Robolectric.buildActivity(FindBackPasswd.class).setup().get();
	}

	// Clicks the view, then waits through LoginTest.toast until the latest toast has exactly this
	// text.
	private static void click(Activity a, int id, String expectedToast) {
		a.findViewById(id).performClick();
		toast(expectedToast);
	}

	// Reads the application's queue rather than one activity's, so it also sees starts made by the
	// host's child screens. Each call takes the oldest start off the queue.
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void recoveryByPhoneSetsTheNewPasswordWithTheSmsCode() {
		// The host opens on the phone screen, so no tab is switched here.
		Activity byPhone = host.getCurrentActivity();
		assertTrue(byPhone instanceof FindByPhoneActivity);
		// The ten-digit number fails the format check before the server is asked. The second
		// number is well formed but unregistered, and the third belongs to the user whose id is 2.
		type(byPhone, R.id.phonenumber, "1390013900");
		click(byPhone, R.id.btnNext, "您输入的手机号不合法");
		type(byPhone, R.id.phonenumber, "13700000000");
		click(byPhone, R.id.btnNext, "该手机号尚未注册");
		type(byPhone, R.id.phonenumber, "13900139000");
		click(byPhone, R.id.btnNext, byPhone.getString(R.string.smshavesend));
		// Kept so that, after the resend, the stale code can be shown to be refused.
		String first = smsCode("13900139000");
		Intent next = nextStarted();
		assertEquals(FindPwdSetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("userid"));

		FindPwdSetPasswordActivity set = Robolectric.buildActivity(FindPwdSetPasswordActivity.class, next).setup().get();
		set.findViewById(R.id.tvReSendCode).performClick();
		String code = smsCode("13900139000");
		// Types a code that differs from the current one: the first code if the resend changed it,
		// otherwise a fixed six-digit value.
		type(set, R.id.valicode, first.equals(code) ? "100000" : first);
		click(set, R.id.btnSave, "验证码错误");
		type(set, R.id.valicode, code);
		type(set, R.id.passwd, "newpass1");
		type(set, R.id.confirpasswd, "newpass2");
		click(set, R.id.btnSave, "两次输入密码不一致");
		type(set, R.id.confirpasswd, "newpass1");
		click(set, R.id.btnSave, "密码已重置，请用新密码登录");
		assertTrue(set.isFinishing());
		// Logging in again with the new password proves the server stored it for user 2.
		Users.logIn("driver", "newpass1");
		assertEquals("2", Constant.user.getUserid());
	}

	@Test
	public void recoveryByEmailSetsTheNewPasswordWithTheMailedCode() {
		host.findViewById(R.id.tvByEmail).performClick();
		Activity byEmail = host.getCurrentActivity();
		assertTrue(byEmail instanceof FindByEmailActivity);
		// An empty address, a malformed one (no dot after the at sign) and an unbound one are each
		// refused before the bound address succeeds.
		click(byEmail, R.id.btnSend, "邮箱不能为空");
		type(byEmail, R.id.email, "test@example");
		click(byEmail, R.id.btnSend, "请输入正确的邮箱");
		type(byEmail, R.id.email, "nobody@example.com");
		click(byEmail, R.id.btnSend, "该邮箱尚未绑定用户");
		type(byEmail, R.id.email, "test@example.com");
		click(byEmail, R.id.btnSend, "发送成功");
		Intent next = nextStarted();
		assertEquals(FindPwdSetEmailPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("userid"));

		// the code the server mailed to the address
		String code = String.valueOf(Constant.currentsmsvalidatecode);
		// Built from the started Intent, so the screen receives userid 1.
		FindPwdSetEmailPwdActivity set = Robolectric.buildActivity(FindPwdSetEmailPwdActivity.class, next).setup().get();
		// A code containing a letter is refused like any wrong code.
		type(set, R.id.validatecode, "12a");
		click(set, R.id.btnSave, "验证码错误");
		type(set, R.id.validatecode, code);
		type(set, R.id.passwd, "mailpass");
		type(set, R.id.confirmpasswd, "mailpass");
		click(set, R.id.btnSave, "密码已重置，请用新密码登录");
		// Unlike the phone path, this screen starts HomeTabActivity after a reset.
		next = nextStarted();
		assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
		Users.logIn("test", "mailpass");
		assertEquals("1", Constant.user.getUserid());
	}

	@Test
	public void anOverlongSmsCodeIsAWrongCode() {
		// The Intent is made by hand, so no code has been sent in this test. Even the eleven-digit
		// phone number must be refused, and the screen stays open.
		Intent fromPhone = new Intent().putExtra("phone", "13900139000").putExtra("userid", "2");
		FindPwdSetPasswordActivity set = Robolectric.buildActivity(FindPwdSetPasswordActivity.class, fromPhone).setup().get();
		type(set, R.id.valicode, "13900139000");
		click(set, R.id.btnSave, "验证码错误");
		assertTrue(!set.isFinishing());
	}
}
