/*
 * Robolectric tests that drive EtcMainAty through opening ETC, browsing ETC parking records and
 * closing ETC again. Each test logs in a seeded user with Users.logIn, builds the activity, clicks
 * views by id and uses waitUntil for replies that arrive later. Results are read from three
 * places: toasts through ShadowToast, the last SMS through the SmsManager shadow, and the global
 * Constant.usercar. Opening or closing ETC changes server data, so the @Before method restarts the
 * server before every test. The static helpers wrap view lookups, the agreement clicks, the
 * confirm-and-wait step and the "more" popup.
 */
package com.dralatec.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.more.BaseWebViewActivity;
import com.dralatec.my.Mycar;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EtcTest extends ServerTest {
	/** Each test starts from the seeded state (they open and close ETC). */
	@Before
	public void freshServer() {
		// Stop comes before start, so every test runs against a freshly started server and not
		// only the first one in the class.
		stopServer();
		startServer();
	}

	/**
	 * True only for VISIBLE: INVISIBLE and GONE both count as hidden. An id missing from the
	 * layout makes findViewById return null, and the call then throws.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so one lookup covers the whole window and the View
		// overload can also serve list rows.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// The cast works for any TextView subclass, such as EditText or Button. Any other view
		// type throws ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, so the field's text watchers run but no keyboard
	 * action does.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the agreement's box and "next": the panel to open ETC. */
	private static void agree(Activity etc) {
		// performClick toggles the box, so calling agree twice would leave it unticked. The box
		// must come before "next"; otherwise the not-signed toast appears, as the first test
		// checks.
		etc.findViewById(R.id.cb_agreement).performClick();
		etc.findViewById(R.id.tv_next_step).performClick();
	}

	private static void confirmAndWaitForToast(Activity etc, String toast) {
		// Resetting first keeps an identical toast from an earlier step from ending the wait
		// before this confirm has been answered.
		ShadowToast.reset();
		etc.findViewById(R.id.btn_confirm).performClick();
		// Ends only when the newest toast equals the expected text exactly; a different message
		// keeps it waiting.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popupItem(Activity etc, int id) {
		// Each call clicks "more" again and reads the newest popup window, so an item is always
		// taken from the popup that is currently open.
		etc.findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(etc.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private static String lastSms() {
		// Only the most recent message sent through the default SmsManager is read.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void agreementThenOpenEtcForTheUsersCar() {
		Users.logIn("test", "123456");
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		assertTrue(shown(etc, R.id.agreement));
		// The agreement link starts an activity; the recorded intent is replayed into a real
		// BaseWebViewActivity so the URL its WebView loaded can be checked.
		etc.findViewById(R.id.protocolone).performClick();
		Intent page = shadowOf(etc).getNextStartedActivity();
		BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, page).setup().get();
		// The WebView is taken as the first child of the activity's content frame.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://app.service.example:8000/static/ServiceHtml/dealArt1.html",
				shadowOf(view).getLastLoadedUrl());

		// "Next" without the box ticked is refused with the not-signed toast.
		etc.findViewById(R.id.tv_next_step).performClick();
		assertEquals(etc.getString(R.string.etc_not_sign), ShadowToast.getTextOfLatestToast());
		agree(etc);
		assertTrue(shown(etc, R.id.etc_info));
		// This user has a car, so the plate entry row stays hidden and the plate comes from the
		// car.
		assertFalse(shown(etc, R.id.ll_number_edit));
		assertEquals("甘A12345", text(etc, R.id.platenumber));
		assertEquals("13800138000", text(etc, R.id.userphone));

		// An eight-digit card number passes the local check; the seven-digit one in
		// plateAndCardRules does not.
		type(etc, R.id.cardId, "12345678");
		etc.findViewById(R.id.btn_confirm).performClick();
		// Binding is answered asynchronously, so the test waits for the result panel rather than
		// checking right after the click.
		waitUntil(() -> shown(etc, R.id.etc_resule));
		assertEquals("甘A12345", text(etc, R.id.result_plate));
		assertEquals("12345678", text(etc, R.id.result_ecard));
		assertTrue(lastSms().contains("您车牌号为甘A12345的车辆，绑定车辆电子信息卡成功"));
		// After binding, the car's etcstate is "1"; the other tests treat "0" as ETC not open.
		assertEquals("1", Constant.usercar.etcstate);
		// "done": the records of the new ETC car (none yet)
		etc.findViewById(R.id.next).performClick();
		// Both the text and the visibility are waited for, so a label filled in but still hidden
		// does not pass.
		waitUntil(() -> "您还没有ETC的停车记录".equals(text(etc, R.id.exception)) && shown(etc, R.id.exception));
	}

	@Test
	public void plateAndCardRules() {
		Users.logIn("test", "123456");
		// An empty plate makes the info panel offer the province and city spinners and the number
		// field.
		Constant.usercar.platenumber = ""; // a user without a car: the plate is typed
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		agree(etc);
		assertTrue(shown(etc, R.id.ll_number_edit));
		((Spinner) etc.findViewById(R.id.sp_province)).setSelection(0); // 甘
		((Spinner) etc.findViewById(R.id.sp_city)).setSelection(0); // A
		// Empty, too short (four characters), a letter at the end and a letter in the middle are
		// each refused locally with the plate toast.
		for (String bad : new String[] { "", "A123", "A1234X", "A1B23" }) {
			type(etc, R.id.et_number_edit, bad);
			confirmAndWaitForToast(etc, "请输入正确的车牌号");
		}
		// Five digits pass the plate check, so the seven-digit card is the first thing refused.
		type(etc, R.id.et_number_edit, "12345");
		type(etc, R.id.cardId, "1234567");
		confirmAndWaitForToast(etc, "输入的电子信息卡号码错误");
		// the server refuses a card (2) or a plate (3) that another user has bound
		type(etc, R.id.cardId, "87654321");
		confirmAndWaitForToast(etc, "此号码已经被注册");
		// With the card field emptied, the request goes on to the plate check, and 88888 is
		// already bound.
		type(etc, R.id.cardId, "");
		type(etc, R.id.et_number_edit, "88888");
		confirmAndWaitForToast(etc, "此车牌已经被注册");
		// After every refusal the info panel stays open and the car's etcstate stays "0".
		assertTrue(shown(etc, R.id.etc_info));
		assertEquals("0", Constant.usercar.etcstate);
	}

	@Test
	public void etcWithoutAPlateSendsToTheCarAndBack() {
		Users.logIn("driver", "654321");
		Constant.usercar.platenumber = "";
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		// With no plate, the activity finishes during setup and starts Mycar instead.
		assertTrue(etc.isFinishing());
		Intent car = shadowOf(etc).getNextStartedActivity();
		assertEquals(Mycar.class.getName(), car.getComponent().getClassName());
		Mycar mycar = Robolectric.buildActivity(Mycar.class, car).setup().get();
		mycar.findViewById(R.id.back).performClick();
		// Mycar's back button carries the ETC title as its "tag" extra, so the app can return to
		// the ETC screen.
		assertEquals(etc.getString(R.string.etc), shadowOf(mycar).getNextStartedActivity().getStringExtra("tag"));
	}

	@Test
	public void etcRecordsLoadMore() {
		Users.logIn("driver", "654321");
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		assertTrue(shown(etc, R.id.etc_history));
		// The history header shows province and city, then a middle dot, then the number.
		assertEquals("甘A · 88888", text(etc, R.id.tv_car_number));
		ListView list = (ListView) etc.findViewById(R.id.list);
		// The list's last item is the load-more footer, so 5 records give a count of 6.
		waitUntil(() -> list.getCount() - 1 == 5);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("东方红广场地下停车场", text(row, R.id.record_parkname));
		// Position 5, one past the last record, is the footer.
		View footer = list.getAdapter().getView(5, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		TextView load = (TextView) footer.findViewById(R.id.load);
		assertEquals("加载更多", load.getText().toString());
		load.performClick();
		// Loading more adds one record (6 in all), and the footer label switches to the all-loaded
		// text.
		waitUntil(() -> list.getCount() - 1 == 6);
		assertEquals("全部加载完毕", load.getText().toString());
	}

	/** Records deleted in the parking history meanwhile: the tab shown again counts the records anew. */
	@Test
	public void etcRecordsShownAgainAfterADeletedMonth() {
		Users.logIn("driver", "654321");
		ActivityController<EtcMainAty> controller = Robolectric.buildActivity(EtcMainAty.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list);
		waitUntil(() -> list.getCount() - 1 == 5);
		// The test keeps this footer label and later waits on it, so the check at the end can only
		// pass if the adapter hands back the footer the activity updates.
		TextView load = (TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.load);
		assertEquals("加载更多", load.getText().toString());
		Calendar newest = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 below: January is sent as "1".
		newest.add(Calendar.DATE, -2);
		// A one-element array, because the anonymous handler can only capture effectively final
		// locals.
		boolean[] deleted = { false };
		// The delete request goes straight to the server, bypassing the ETC screen, so the
		// activity does not know about it.
		FunctionSource.PostData2("http://api.travelapp.example:8000/android/deleteparkhistorybymonth/",
				FunctionSource.setParas(new String[] { "userid", "platenumber", "year", "month" },
						new String[] { Constant.user.userid, Constant.usercar.platenumber, "" + newest.get(Calendar.YEAR),
								"" + (newest.get(Calendar.MONTH) + 1) }), new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(android.os.Message msg) {
						// Any message sets the flag; success and failure are not told apart here.
						deleted[0] = true;
					}
				});
		waitUntil(() -> deleted[0]);
		// Pausing and resuming makes the tab count its records again; with fewer records left, the
		// footer reports that everything is loaded.
		controller.pause().resume();
		waitUntil(() -> "全部加载完毕".equals(load.getText().toString()));
	}

	@Test
	public void basicInformationThenCloseEtcWithTheSmsCode() {
		Users.logIn("driver", "654321");
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		popupItem(etc, R.id.basicInfo).performClick();
		assertTrue(shown(etc, R.id.etc_info));
		assertEquals("甘A88888", text(etc, R.id.platenumber));
		assertEquals("87654321", text(etc, R.id.cardId));
		// In basic-information mode the card field is disabled and confirm is hidden, so the panel
		// is read-only.
		assertFalse(etc.findViewById(R.id.cardId).isEnabled());
		assertFalse(shown(etc, R.id.btn_confirm));
		etc.findViewById(R.id.ib_userinfo_back).performClick();
		assertTrue(shown(etc, R.id.etc_history));

		popupItem(etc, R.id.closeEtc).performClick();
		assertTrue(shown(etc, R.id.etc_cancel));
		assertEquals("甘A88888", text(etc, R.id.close_platenumber));
		assertEquals("87654321", text(etc, R.id.close_cardnumber));
		etc.findViewById(R.id.sendcode).performClick();
		// The label switches to the 60-second countdown as soon as the button is clicked.
		assertEquals("60秒", text(etc, R.id.sendcode));
		// Running the main looper delivers the send reply, which shows the sent toast.
		shadowOf(etc.getMainLooper()).idle();
		assertEquals(etc.getString(R.string.smshavesend), ShadowToast.getTextOfLatestToast());
		// Removes every non-digit from the SMS and takes the first six digits as the code, so the
		// code must be the first digits in the message.
		String code = lastSms().replaceAll("\\D", "").substring(0, 6);
		// A wrong code is picked so it can never equal the real one.
		type(etc, R.id.ed_cancel_code, code.equals("000000") ? "111111" : "000000");
		etc.findViewById(R.id.etcConCancel).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(etc, R.id.ed_cancel_code, code);
		etc.findViewById(R.id.etcConCancel).performClick();
		// A correct code returns the tab to the agreement panel, sets etcstate to "0" and starts
		// HomeTabActivity.
		waitUntil(() -> shown(etc, R.id.agreement));
		assertEquals("0", Constant.usercar.etcstate);
		assertEquals(HomeTabActivity.class.getName(),
				shadowOf(etc).getNextStartedActivity().getComponent().getClassName());
		// the tab now offers ETC again
		assertTrue(shown(Robolectric.buildActivity(EtcMainAty.class).setup().get(), R.id.agreement));
	}

	/** Closing ETC takes only the code sent on this screen: not the unsent default, an overlong entry or another screen's code. */
	@Test
	public void closeEtcRefusesCodesNotSentHere() {
		Users.logIn("driver", "654321");
		EtcMainAty etc = Robolectric.buildActivity(EtcMainAty.class).setup().get();
		popupItem(etc, R.id.closeEtc).performClick();
		// "0" is the unsent default, 11 digits is overlong, and "123456" equals the value the loop
		// stores in Constant.currentsmsvalidatecode before the third try.
		for (String code : new String[] { "0", "12345678901", "123456" }) {
			type(etc, R.id.ed_cancel_code, code);
			ShadowToast.reset();
			etc.findViewById(R.id.etcConCancel).performClick();
			// The code is the assertion message, so a failure names the entry that was accepted.
			assertEquals(code, "验证码错误", ShadowToast.getTextOfLatestToast());
			// Set only after each try, so the first entry meets the state left by login and the
			// later ones meet the value another screen could leave.
			Constant.currentsmsvalidatecode = 123456; // as the registration or another screen leaves it
		}
		// None of the entries closed ETC.
		assertEquals("1", Constant.usercar.etcstate);
	}
}
