/*
 * Tests the My tab's item grid. tap finds an item by its label, first empties the queue of started
 * intents so that the intent it returns comes from this tap, and clicks it; labels joins the
 * grid's items in order. The first test goes from logged out to logged in with Users.logIn: the
 * car item needs a login, settings opens either way, and once logged in the wallet password dialog
 * and the More item's delayed start appear. The second test drags the first item by long press
 * onto the fifth cell and checks that the new order survives reopening the screen.
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.more.MoreActivity;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountMyTabTest extends ServerTest {

	private static MyActivity open() {
		return Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	/** Taps the grid item with this label; returns the screen it starts, or null. */
	private static Intent tap(MyActivity my, String label) {
		GridView grid = my.findViewById(R.id.draggridview);
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid items are compared by value with the label string.
			if (grid.getItemAtPosition(i).equals(label)) {
				// Each call takes one recorded start off the queue; the loop empties it so that
				// earlier starts cannot be mistaken for this tap's.
				while (shadowOf(my).getNextStartedActivity() != null) {
					// earlier starts
				}
				grid.performItemClick(grid.getChildAt(i), i, i);
				return shadowOf(my).getNextStartedActivity();
			}
		}
		// A missing label fails the test instead of returning null, which would read as "started
		// nothing".
		throw new AssertionError("no item " + label);
	}

	private static String labels(MyActivity my) {
		GridView grid = my.findViewById(R.id.draggridview);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			s.append(grid.getItemAtPosition(i)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void gridItemsOpenTheirScreensOrAskForTheLogin() {
		MyActivity my = open();
		assertEquals(View.VISIBLE, my.findViewById(R.id.notloginlayout).getVisibility());
		// Logged out, the car item starts nothing and shows a login toast instead.
		assertNull(tap(my, "我的车"));
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(SetUp.class.getName(), tap(my, "设置").getComponent().getClassName());
		my = open();
		my.findViewById(R.id.login).performClick();
		assertEquals(Login.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		Users.logIn("driver", "654321");
		// The screen is reopened after logging in so that it reads the logged-in user when it is
		// created.
		my = open();
		assertEquals("driver", ((TextView) my.findViewById(R.id.personname)).getText().toString());
		assertEquals("余额:120.0元", ((TextView) my.findViewById(R.id.remainmoney)).getText().toString());
		// no wallet password yet: the dialog offers to set one
		Dialog nag = ShadowDialog.getLatestDialog();
		assertEquals("亲，您尚未设置钱包密码", ((TextView) nag.findViewById(R.id.alarmtext)).getText().toString());
		nag.findViewById(R.id.gologin).performClick();
		Intent verify = shadowOf(my).getNextStartedActivity();
		assertEquals(MyInformationVerifyActivity.class.getName(), verify.getComponent().getClassName());
		// The verify screen receives index 9; -1 as the default exposes a missing extra.
		assertEquals(9, verify.getIntExtra("index", -1));
		assertEquals(MyWallet.class.getName(), tap(my, "我的钱包").getComponent().getClassName());

		MyActivity more = open();
		// The More item starts nothing at once; the screen fetches the banner, then finishes and
		// starts More with the image URLs, which is why the test waits for finishing.
		assertNull(tap(more, "更多"));
		waitUntil(() -> more.isFinishing());
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://api.example:8000/static/img/ad-1.png", next.getStringArrayListExtra("imageurl").get(0));
	}

	private static void touch(GridView grid, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same moment; the point is the cell's centre in the grid's
		// coordinates, with no meta keys.
		MotionEvent ev = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f,
				cell.getTop() + cell.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void longPressDragReordersTheGridAndTheOrderIsKept() {
		MyActivity my = open();
		assertEquals("我的车 我的钱包 停车信息 包月产品 我的订单 我的收藏 消息中心 更多 设置", labels(my));
		GridView grid = my.findViewById(R.id.draggridview);
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		// Holding for one second makes a long press, and the picked cell is hidden while it is
		// dragged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(4));
		// The item is dropped on cell 4, so it lands at index 4 and items 1 to 4 shift one place
		// left, as the expected order shows.
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(4));
		shadowOf(Looper.getMainLooper()).idle();
		String moved = "我的钱包 停车信息 包月产品 我的订单 我的车 我的收藏 消息中心 更多 设置";
		assertEquals(moved, labels(my));
		assertTrue(grid.getChildAt(4).getVisibility() == View.VISIBLE);
		// A newly created screen shows the moved order, so the order is kept beyond the activity
		// instance.
		assertEquals(moved, labels(open()));
	}
}
