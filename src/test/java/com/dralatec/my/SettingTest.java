/*
 * Tests the settings screens: the ETC SMS switch and logout, the about list with its update check,
 * about page and hotline call, the feedback and mistake-report form, and the agreement list that
 * opens a web page. Started activities are read from the application's shadow queue, which
 * getNextStartedActivity drains one intent at a time, so the order of the reads matters. The row
 * helpers read list children, which exist only once the list has been laid out.
 */
package com.dralatec.my;

import static com.dralatec.my.LoginTest.toast;
import static com.dralatec.my.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ServerTest {

	private static ListView list(Activity a) {
		return a.findViewById(R.id.lvMySetting);
	}

	private static String row(Activity a, int i) {
		return ((TextView) list(a).getChildAt(i).findViewById(R.id.tvDec)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alarmtext)).getText().toString();
	}

	@Test
	public void etcSmsSwitchAndLogout() {
		Users.logIn("test", "123456");
		SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
		// A logged-in user gets four rows; after logout the list has three and the logout bar is
		// gone.
		assertEquals(4, list(setUp).getCount());
		assertEquals("是否接受ETC停车扣费短信通知", row(setUp, 1));
		list(setUp).getChildAt(1).performClick();
		toast("关闭成功");
		assertEquals("0", Constant.user.getIsacceptsms());
		// Logging in again fetches the user anew, so the switch must have been stored on the
		// server and not only in memory.
		Users.logIn("test", "123456");
		assertEquals("0", Constant.user.getIsacceptsms());

		setUp = Robolectric.buildActivity(SetUp.class).setup().get();
		// Drains intents started earlier so that the next read is the one caused by logout.
		while (nextStarted() != null) {
			// earlier starts
		}
		setUp.findViewById(R.id.btnLogOut).performClick();
		assertNull(Constant.user);
		// Logout also empties the saved username of the last login.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("lastlogin", Context.MODE_PRIVATE)
				.getString("username", ""));
		Intent next = nextStarted();
		assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(setUp.getString(R.string.my), next.getStringExtra("tag"));

		SetUp loggedOut = Robolectric.buildActivity(SetUp.class).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.llLoginOut).getVisibility());
		assertEquals(3, list(loggedOut).getCount());
		list(loggedOut).getChildAt(2).performClick();
		assertEquals(SettingAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aboutChecksForUpdatesAndOpensAboutUsAndTheHotline() {
		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		// The update check runs on opening behind a progress dialog, so items are clicked only
		// once it closes.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView lv = list(about);
		// performItemClick hands the listener the row view, position and id, as a tap on that row
		// would.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("您当前使用的是最新版本", dialogText());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent next = nextStarted();
		assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, next).setup().get();
		assertEquals("版本:1.0", ((TextView) aboutUs.findViewById(R.id.version)).getText().toString());

		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("易途客服电话为：4001234567", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		// The call starts only after the dialog button, so the test waits before draining the
		// intent.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		next = nextStarted();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:4001234567", next.getData().toString());
	}

	@Test
	public void feedbackAndMistakeReportsAreSent() {
		Users.logIn("test", "123456");
		SettingAboutQuestionActivity feedback =
				Robolectric.buildActivity(SettingAboutQuestionActivity.class).setup().get();
		feedback.findViewById(R.id.submit).performClick();
		toast("输入内容不能为空");
		// Types 250 characters into a field that keeps 200, so the counter shows none left.
		type(feedback, R.id.edtUserCommand, new String(new char[250]).replace('\0', '好'));
		assertEquals(200, ((TextView) feedback.findViewById(R.id.edtUserCommand)).getText().length());
		assertEquals("还可以输入0字", ((TextView) feedback.findViewById(R.id.tvWordCount)).getText().toString());
		feedback.findViewById(R.id.submit).performClick();
		toast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());

		// An index of 100 with a current location turns the same screen into a mistake report with
		// its own title; it finishes only after the server reply, hence the wait.
		Intent fromCar = new Intent().putExtra("index", 100).putExtra("currentlocation", "西关什字停车场");
		SettingAboutQuestionActivity mistake =
				Robolectric.buildActivity(SettingAboutQuestionActivity.class, fromCar).setup().get();
		assertEquals("纠错", ((TextView) mistake.findViewById(R.id.toptitle)).getText().toString());
		type(mistake, R.id.edtUserCommand, "车不在这个停车场");
		mistake.findViewById(R.id.submit).performClick();
		waitUntil(() -> mistake.isFinishing());
	}

	@Test
	public void agreementsListThePagesAndShowThem() throws Exception {
		SettingUsingActivity using = Robolectric.buildActivity(SettingUsingActivity.class).setup().get();
		waitUntil(() -> list(using).getChildCount() == 2);
		assertEquals("用户服务协议", row(using, 0));
		list(using).getChildAt(0).performClick();
		Intent next = nextStarted();
		assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(BaseWebViewActivity.class, next).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The page's WebView is the first child of the content frame; its loaded URL is then
		// fetched from the test server to check that the page is served there.
		String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
		assertEquals("http://app.service.example:8000/static/ServiceHtml/dealArt1.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户服务协议"));
		}
	}
}
