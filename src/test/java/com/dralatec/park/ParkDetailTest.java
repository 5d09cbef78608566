/*
 * Drives the park detail screen against the stub server that ServerTest runs for the class, and
 * checks what it shows and which screens it starts. open() builds the screen with a park id and
 * then runs the main looper until the park has loaded or the error view shows. The small helpers
 * read a view's text, read the favourite button's drawable level (1 when the park is stored, 0
 * when not, as the asserts use it), and take the next started intent. The three tests cover a
 * logged-in user on a networked park, storing and removing the favourite as guest and as user, and
 * a park that is not networked or does not exist.
 */
package com.dralatec.park;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralatec.home.BookParkSpace;
import com.dralatec.home.NaviActivity;
import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.my.SubmitOrderOfProduct;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkDetailTest extends ServerTest {

	/** Opens a park's detail as the park list does, and waits for its data. */
	private static ParkDetail open(String parkid) {
		ParkDetail detail = Robolectric.buildActivity(ParkDetail.class, new Intent()
				.putExtra("parkid", parkid).putExtra("activityindex", 3)).setup().get();
		// Either outcome ends the wait, so an unknown park returns with its error view instead of
		// failing after 30 s.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.nameandnum)).length() > 0
				|| detail.findViewById(R.id.networkerror).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int storeLevel(ParkDetail detail) {
		return ((ImageButton) detail.findViewById(R.id.store)).getDrawable().getLevel();
	}

	private static Intent started(ParkDetail detail) {
		// Robolectric removes the intent from the queue, so successive calls return successive
		// starts, and the call returns null once none are left.
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void showsTheParkWithItsProductsAndActions() {
		// Log in before opening the screen, because freshAppState clears Constant.user; park 1001
		// is among this user's stored parks, which is why the store level is 1.
		Users.logIn("test", "123456");
		ParkDetail detail = open("1001");
		assertEquals("西关什字地下停车场(320个车位)", text(detail.getWindow().getDecorView(), R.id.nameandnum));
		assertEquals("地址:城关区张掖路12号", text(detail.getWindow().getDecorView(), R.id.address));
		assertEquals(1, storeLevel(detail));
		ExpandableListView groups = detail.findViewById(R.id.detaillist);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Six groups for a networked park; the park that is not networked gets only two.
		assertEquals(6, adapter.getGroupCount());

		// lease products: month, quarter and a sold-out year card
		assertEquals(3, adapter.getChildrenCount(1));
		// Builds a fresh row, since convertView is null; child 2 of group 1 is the third lease
		// product.
		View year = adapter.getChildView(1, 2, false, null, groups);
		assertEquals("年卡", text(year, R.id.producttype));
		assertEquals("已售完", text(year, R.id.remainnum));
		year.findViewById(R.id.buy).performClick();
		assertEquals("抱歉，本产品已经售完", ShadowToast.getTextOfLatestToast());
		View month = adapter.getChildView(1, 0, false, null, groups);
		assertEquals("13", text(month, R.id.remainnum));
		month.findViewById(R.id.buy).performClick();
		// Only the month row starts an order; the sold-out row above ends at its toast.
		Intent buy = started(detail);
		assertEquals(SubmitOrderOfProduct.class.getName(), buy.getComponent().getClassName());
		assertEquals("2101", buy.getStringExtra("productid"));
		assertEquals("车位租赁", buy.getStringExtra("productname"));
		assertEquals("月卡", buy.getStringExtra("producttype"));

		// booking entry
		groups.performItemClick(null, 5, 5);
		assertEquals(BookParkSpace.class.getName(), started(detail).getComponent().getClassName());
		// Booking goes through the static Constant.bookdata, which freshAppState resets before
		// each test.
		assertEquals("1001", Constant.bookdata.getParkid());
		assertEquals("3001", Constant.bookdata.getReservationid());

		// share
		groups.performItemClick(null, 4, 4);
		Intent chooser = started(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and the shared text is the park's
		// description followed by a download link.
		String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("西关什字商圈地下停车场，共两层，出入口在张掖路。\nhttp://app.service.example:8000/static/download.html", shared);

		// call
		detail.findViewById(R.id.telbtn).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("本停车场电话为：0931-8461001", text(call.getWindow().getDecorView(), R.id.alarmtext));
		// The call button only opens a confirmation dialog; its R.id.gologin button confirms it,
		// and the call starts later.
		call.findViewById(R.id.gologin).performClick();
		// peekNextStartedActivity leaves the intent queued, so started() can take it next.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0931-8461001", dial.getDataString());

		// navigation
		detail.findViewById(R.id.navbtn).performClick();
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(NaviActivity.class.getName(), started(detail).getComponent().getClassName());

		// a nearby park reloads the screen with it
		groups.expandGroup(3);
		// After group 3 is expanded, positions 0–3 are groups 0–3 and position 4 is the first
		// child of group 3, a nearby park, not the share group that position 4 hit above.
		groups.performItemClick(null, 4, 4);
		// The same activity reloads in place, so the test waits for its name line to change.
		waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.nameandnum).startsWith("张掖路步行街停车场"));
		assertEquals(0, storeLevel(detail));
	}

	@Test
	public void storesAndRemovesTheFavourite() {
		// No login here, so the store click asks the guest to log in first.
		ParkDetail guest = open("1002");
		guest.findViewById(R.id.store).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gologin).performClick();
		Intent login = started(guest);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// getIntExtra's default of 0 makes a missing extra fail the assert.
		assertEquals(16, login.getIntExtra("SKIPINDEX", 0));
		assertEquals("1002", login.getStringExtra("parkid"));

		Users.logIn("test", "123456");
		// A new screen after login, so the store state comes from the server for this user.
		ParkDetail detail = open("1002");
		assertEquals(0, storeLevel(detail));
		detail.findViewById(R.id.store).performClick();
		// Storing is a request, so the level changes only when its reply is handled.
		waitUntil(() -> storeLevel(detail) == 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Reopening reads the state from the server again, which shows that it was kept there and
		// not only in the icon.
		ParkDetail again = open("1002");
		assertEquals(1, storeLevel(again));
		again.findViewById(R.id.store).performClick();
		waitUntil(() -> storeLevel(again) == 0);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// The server runs for the whole class, so the test ends with park 1002 unstored, as it
		// began at the earlier assert.
		assertEquals(0, storeLevel(open("1002")));
	}

	@Test
	public void parkNotNetworkedAndUnknownPark() {
		// This park's name line marks it as not networked, and the screen drops the call button
		// and most groups.
		ParkDetail detail = open("1012");
		assertEquals("费家营路边停车场(未联网)", text(detail.getWindow().getDecorView(), R.id.nameandnum));
		assertEquals(View.GONE, detail.findViewById(R.id.telbtn).getVisibility());
		assertEquals(2, ((ExpandableListView) detail.findViewById(R.id.detaillist)).getExpandableListAdapter().getGroupCount());

		// An unknown id takes open()'s error-view branch.
		assertEquals(View.VISIBLE, open("9999").findViewById(R.id.networkerror).getVisibility());
	}
}
