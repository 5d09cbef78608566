/*
 * Tests Login against the test server and holds the type and toast helpers that other test classes
 * import. Users.logIn drives the screen for a user. The tests then check Constant.user,
 * Constant.usercar, the "lastlogin" preferences and the next started screen. Saved credentials log
 * in as soon as the screen opens. Empty fields, a wrong password and an unknown user are each
 * refused with a toast.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.park.ParkDetail;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	/** Types into the screen's text view of that id. */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Waits for a toast with this text. */
	static void toast(String text) {
		// Calling equals on the expected text keeps a null latest toast from throwing, and the
		// wait simply continues.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginFillsTheUserKeepsItAndGoesBackToTheAskingScreen() {
		// SKIPINDEX 16 with a parkid makes a successful login start ParkDetail for that park.
		Intent asking = new Intent().putExtra("SKIPINDEX", 16).putExtra("parkid", "3");
		Login login = Users.logIn(asking, "test", "123456");
		assertTrue(Constant.user.isIslogin());
		assertEquals("1", Constant.user.getUserid());
		assertEquals("13800138000", Constant.user.getUserphone());
		// A tolerance of 0.001 absorbs rounding in the double balance.
		assertEquals(407.0, Constant.user.getAccountremain(), 0.001);
		assertEquals("甘A12345", Constant.usercar.getPlatenumber());
		// Both the user object and the "lastlogin" preferences hold the MD5 of the password, not
		// the password itself.
		String md5 = FunctionSource.getMD5Code("123456");
		assertEquals(md5, Constant.user.getPasswd());
		assertEquals(md5, RuntimeEnvironment.getApplication().getSharedPreferences("lastlogin", Context.MODE_PRIVATE)
				.getString("password", ""));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ParkDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("parkid"));
	}

	@Test
	public void savedLoginLogsInWhenTheScreenOpens() {
		// commit() writes synchronously, so the saved login is in place before the screen reads it
		// on creation.
		RuntimeEnvironment.getApplication().getSharedPreferences("lastlogin", Context.MODE_PRIVATE).edit()
				.putString("username", "driver").putString("password", FunctionSource.getMD5Code("654321")).commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The automatic login finishes asynchronously and closes the screen, hence the wait.
		waitUntil(() -> login.isFinishing());
		assertEquals("2", Constant.user.getUserid());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(login.getString(R.string.my), next.getStringExtra("tag"));
	}

	@Test
	public void emptyFieldsWrongUserAndWrongPasswordAreRefused() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Checks run in order: an empty username is reported before the empty password.
		login.findViewById(R.id.loginbtn).performClick();
		assertEquals(login.getString(R.string.usernameisempty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "test");
		login.findViewById(R.id.loginbtn).performClick();
		assertEquals(login.getString(R.string.passwdisempty), ShadowToast.getTextOfLatestToast());
		// Wrong password for an existing user; "nobody" then triggers the unknown-user toast.
		type(login, R.id.passwd, "12345");
		login.findViewById(R.id.loginbtn).performClick();
		toast("密码错误");
		type(login, R.id.username, "nobody");
		login.findViewById(R.id.loginbtn).performClick();
		toast("用户名不存在");
		// No failed attempt sets a user, and the screen stays open.
		assertNull(Constant.user);
		assertTrue(!login.isFinishing());
	}
}
