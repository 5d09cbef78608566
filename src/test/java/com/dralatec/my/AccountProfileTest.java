/*
 * Checks the profile, login password and bound-phone screens against the server. click presses a
 * button and hands the expected toast to LoginTest.toast; type and smsCode also come from the
 * other account tests, and Users.logIn sets the logged-in user. The tests reach each screen's
 * rejections one by one before the accepted input. Several tests log in again at the end so that
 * the server's stored values are read back, not only those held in Constant.user.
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
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile, login password and bound phone ("test" keeps its password here, "driver" changes it). */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest extends ServerTest {

	private static void click(Activity a, int id, String expectedToast) {
		a.findViewById(id).performClick();
		toast(expectedToast);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileSavesTheCheckedFieldsAndKeepsThePhone() {
		Users.logIn("test", "123456");
		String phone = Constant.user.getUserphone();
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		// The phone is masked as its first three digits, four stars, then the rest from index 7:
		// 13800138000 becomes 138****8000.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(info, R.id.edtPhone));
		assertTrue(!info.findViewById(R.id.edtIdCard).isEnabled());
		// The first submit only unlocks the fields for editing, so the ID card field becomes
		// enabled without anything being sent.
		info.findViewById(R.id.submit).performClick();
		assertTrue(info.findViewById(R.id.edtIdCard).isEnabled());
		type(info, R.id.edtEmail, "zhang@example");
		// An address without a dot in its domain is refused with a toast.
		click(info, R.id.submit, "邮箱不合法");
		type(info, R.id.edtEmail, "zhang@example.com");
		// The two numbers share their first 17 characters and differ only in the final check
		// character: ending in 1 is refused and ending in X is accepted.
		type(info, R.id.edtIdCard, "110105194912310021");
		click(info, R.id.submit, "请输入有效的身份证号码");
		type(info, R.id.edtIdCard, "11010519491231002X");
		type(info, R.id.edtAddress, "兰州市七里河区");
		click(info, R.id.submit, "个人信息已保存");
		// Saving returns to the tab screen and updates the ID number in Constant.user.
		assertEquals(HomeTabActivity.class.getName(), nextStarted(info));
		assertEquals("11010519491231002X", Constant.user.getIdentiynumber());

		Users.logIn("test", "123456");
		assertEquals("zhang@example.com", Constant.user.getUsermail());
		assertEquals("兰州市七里河区", Constant.user.getUseraddress());
		assertEquals(phone, Constant.user.getUserphone());
	}

	@Test
	public void changePasswordChecksTheOldOneAndLogsOut() {
		Users.logIn("driver", "654321");
		MyInformationSetPwdActivity set = Robolectric.buildActivity(MyInformationSetPwdActivity.class).setup().get();
		type(set, R.id.oldpasswd, "123456");
		click(set, R.id.btnSubmit, "原密码输入错误");
		type(set, R.id.oldpasswd, "654321");
		// Both 5 characters and 19 characters are refused with the same message; driver88, with 8
		// characters, passes the length check.
		type(set, R.id.newpasswd, "12345");
		click(set, R.id.btnSubmit, set.getString(R.string.passwdnotvalid));
		type(set, R.id.newpasswd, "abcdefghijklmnopqrs");
		click(set, R.id.btnSubmit, set.getString(R.string.passwdnotvalid));
		type(set, R.id.newpasswd, "driver88");
		type(set, R.id.confirmnewpasswd, "driver89");
		click(set, R.id.btnSubmit, set.getString(R.string.passwdisnotmatch));
		type(set, R.id.confirmnewpasswd, "driver88");
		click(set, R.id.btnSubmit, "密码修改成功，请重新登录");
		// A successful change logs out: the user is cleared and the saved username in lastlogin is
		// emptied, so the next start does not log in with the old password.
		assertNull(Constant.user);
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("lastlogin", Context.MODE_PRIVATE)
				.getString("username", ""));
		assertEquals(HomeTabActivity.class.getName(), nextStarted(set));
		Users.logIn("driver", "driver88");
		// After the change, the stored password is the MD5 code of the new one.
		assertEquals(FunctionSource.getMD5Code("driver88"), Constant.user.getPasswd());
	}

	@Test
	public void changePhoneChecksTheOldAndTheNewNumberBySms() {
		Users.logIn("test", "123456");
		String old = Constant.user.getUserphone();
		ChangePhoneNumber change = Robolectric.buildActivity(ChangePhoneNumber.class).setup().get();
		assertEquals("原绑定手机号:" + old, text(change, R.id.bindphonenumber));
		click(change, R.id.nextstep, "验证码不能为空");
		change.findViewById(R.id.getvalidatecode).performClick();
		String code = smsCode(old);
		// Any code other than the one actually sent is wrong; this picks one of two values so it
		// can never equal the real code.
		type(change, R.id.validatecode, code.equals("123456") ? "654321" : "123456");
		click(change, R.id.nextstep, "验证码错误");
		type(change, R.id.validatecode, code);
		change.findViewById(R.id.nextstep).performClick();
		// The right code opens the second step, and the button label changes to mark the final
		// step.
		assertEquals(View.VISIBLE, change.findViewById(R.id.newlayout).getVisibility());
		assertEquals("完成", text(change, R.id.nextstep));

		// Ten digits are refused before any code is sent.
		type(change, R.id.newphone, "1391234567");
		click(change, R.id.getvalidatecode_two, change.getString(R.string.phonenumbernotvalid));
		type(change, R.id.newphone, "13900139000");
		change.findViewById(R.id.getvalidatecode_two).performClick();
		type(change, R.id.validate_two, smsCode("13900139000"));
		// 13900139000 is already bound to another user, so even a valid code for it is refused.
		click(change, R.id.nextstep, "该手机号已被其他用户绑定");
		// the resend label counts down without other messages
		int toasts = ShadowToast.shownToastCount();
		// After 62 seconds the resend countdown has run out: no further toast appears and the
		// label is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("获取验证码", text(change, R.id.getvalidatecode_two));

		type(change, R.id.newphone, "13712340000");
		change.findViewById(R.id.getvalidatecode_two).performClick();
		type(change, R.id.validate_two, smsCode("13712340000"));
		click(change, R.id.nextstep, "手机号修改成功");
		// The new number is set in Constant.user at once and is also returned by a fresh login.
		assertEquals("13712340000", Constant.user.getUserphone());
		assertEquals(MyInformationActivity.class.getName(), nextStarted(change));
		Users.logIn("test", "123456");
		assertEquals("13712340000", Constant.user.getUserphone());
	}

	@Test
	public void changePhoneTakesNoCodeButTheOneSentForEachStep() {
		Users.logIn("test", "123456");
		String old = Constant.user.getUserphone();
		ChangePhoneNumber change = Robolectric.buildActivity(ChangePhoneNumber.class).setup().get();
		// Before any code has been sent, both 0 and a phone number are refused, and the button
		// stays on the first step.
		type(change, R.id.validatecode, "0");
		click(change, R.id.nextstep, "验证码错误");
		type(change, R.id.validatecode, "13800138000");
		click(change, R.id.nextstep, "验证码错误");
		assertEquals("下一步", text(change, R.id.nextstep));
		change.findViewById(R.id.getvalidatecode).performClick();
		String first = smsCode(old);
		type(change, R.id.validatecode, first);
		change.findViewById(R.id.nextstep).performClick();
		assertEquals("完成", text(change, R.id.nextstep));
		// no code asked for the new number: the first one does not bind it
		type(change, R.id.newphone, "13712340001");
		// Reusing the first code for the new number, without asking for one, is refused and leaves
		// the bound phone unchanged.
		type(change, R.id.validate_two, first);
		click(change, R.id.nextstep, "验证码错误");
		assertEquals(old, Constant.user.getUserphone());
	}
}
