/*
 * Tests the message centre: two tabs, each a list in a pager paged by a footer button, rows that
 * open the message reader, multi-select deletion, and the error text when the type request fails.
 * rows() and loadMore() both rely on the footer being the list's last item. A logged-in user sees
 * their own messages on top of those for everyone, so the counts differ from the logged-out case
 * (system 6 against 5, traffic 3 against 2).
 */
package com.dralatec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.testing.ServerTest;
import com.dralatec.testing.Users;
import com.dralatec.tools.Constant;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest extends ServerTest {
	/** Opens the message centre and waits for its tabs. */
	public static PushNotice centre() {
		PushNotice centre = Robolectric.buildActivity(PushNotice.class).setup().get();
		RadioGroup tabs = (RadioGroup) centre.findViewById(R.id.radioGroup);
		// The tabs appear only after a reply arrives, so their labels are read only once both
		// radio buttons exist.
		waitUntil(() -> tabs.getChildCount() == 2);
		assertEquals("系统消息", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("交管消息", ((TextView) tabs.getChildAt(1)).getText().toString());
		return centre;
	}

	/** The list of the tab (the pager holds one list a tab, in the tabs' order). */
	public static ListView page(PushNotice centre, int tab) {
		// Relies on the pager holding each tab's list as a direct child at the tab's index.
		return (ListView) ((ViewPager) centre.findViewById(R.id.pager)).getChildAt(tab);
	}

	public static View row(ListView list, int position) {
		// Builds a fresh row view with no view to reuse, so rows that are not laid out on screen
		// can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows of a tab (the list's last item is the "load more" footer). */
	public static int rows(ListView list) {
		// For example, 5 messages plus the footer give getCount() 6 and rows() 5.
		return list.getCount() - 1;
	}

	private static Button loadMore(ListView list) {
		return (Button) row(list, list.getCount() - 1).findViewById(R.id.load);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theUsersMessagesByTypePageByPageAndOneOpens() {
		Users.logIn("test", "123456");
		PushNotice centre = centre();
		ListView system = page(centre, 0);
		waitUntil(() -> rows(system) == 5);
		// newest first; the type's prefix "系统消息:" is not shown
		assertEquals("车位预定服务将于今晚23:00至次日1:00升级维护。", text(row(system, 0), R.id.title));
		assertEquals("未读", text(row(system, 0), R.id.type));
		// Pages hold five rows: the first click brings a sixth, and the second finds nothing more,
		// so the footer shows its done text, is disabled, and the count stays at 6.
		loadMore(system).performClick();
		waitUntil(() -> rows(system) == 6);
		loadMore(system).performClick();
		waitUntil(() -> "全部加载完毕".equals(loadMore(system).getText().toString()));
		assertFalse(loadMore(system).isEnabled());
		assertEquals(6, rows(system));

		((RadioGroup) centre.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		ListView traffic = page(centre, 1);
		waitUntil(() -> rows(traffic) == 3); // two for everyone, one for this user's car
		assertEquals("您的车辆甘A12345在庆阳路临时停放，请尽快驶离。", text(row(traffic, 0), R.id.title));

		row(traffic, 0).findViewById(R.id.llayout).performClick();
		Intent[] read = new Intent[1];
		// The array lets the lambda keep the intent it polled, since getNextStartedActivity
		// removes it from the queue.
		waitUntil(() -> (read[0] = shadowOf(centre).getNextStartedActivity()) != null);
		// Resolving through the package manager finds the target activity whether the intent names
		// the class or only an action.
		assertEquals(ReadMessage.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(read[0], 0).activityInfo.name);
		ReadMessage message = Robolectric.buildActivity(ReadMessage.class, read[0]).setup().get();
		// The reader shows the full text with its type prefix, which the list row leaves out.
		assertEquals("交管消息:您的车辆甘A12345在庆阳路临时停放，请尽快驶离。", text(message.getWindow().getDecorView(), R.id.content));
	}

	@Test
	public void withoutLoginOnlyTheMessagesForEveryone() {
		Constant.user = null;
		PushNotice centre = centre();
		ListView system = page(centre, 0);
		waitUntil(() -> rows(system) == 5);
		loadMore(system).performClick();
		waitUntil(() -> "全部加载完毕".equals(loadMore(system).getText().toString()));
		assertEquals(5, rows(system));
		((RadioGroup) centre.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		ListView traffic = page(centre, 1);
		waitUntil(() -> rows(traffic) == 2);
	}

	@Test
	public void aMessageOpensByItsId() {
		ReadMessage message = Robolectric.buildActivity(ReadMessage.class,
				new Intent(RuntimeEnvironment.getApplication(), ReadMessage.class).putExtra("id", 2)).setup().get();
		TextView content = (TextView) message.findViewById(R.id.content);
		waitUntil(() -> content.getText().toString().equals("系统消息:本月在联网停车场使用钱包支付，停车费享九折。"));
		assertNotNull(((TextView) message.findViewById(R.id.time)).getText());
	}

	/** A message checked for deletion stays chosen when its row's view shows another message (list scrolled). */
	@Test
	public void aCheckedMessageStaysChosenWhenItsRowIsReused() {
		Users.logIn("test", "123456");
		PushNotice centre = centre();
		ListView system = page(centre, 0);
		waitUntil(() -> rows(system) == 5);
		centre.findViewById(R.id.delete).performClick();
		View first = row(system, 0);
		((CheckBox) first.findViewById(R.id.cb)).setChecked(true);
		// Passing the first row's view as convertView for position 4 simulates reuse on scroll;
		// the delete must still remove only the checked message, leaving 4.
		system.getAdapter().getView(4, first, system);
		centre.findViewById(R.id.bt_delete).performClick();
		assertEquals(4, rows(system));
	}

	@Test
	public void aPageAskedForBeforeSwitchingTabsGoesToItsOwnTab() {
		Users.logIn("test", "123456");
		PushNotice centre = centre();
		ListView system = page(centre, 0);
		waitUntil(() -> rows(system) == 5);
		// The load-more reply arrives after the tab switch; once both requests finish, each list
		// must hold only its own rows.
		loadMore(system).performClick();
		((RadioGroup) centre.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		awaitRequests();
		assertEquals(6, rows(system));
		assertEquals(3, rows(page(centre, 1)));
	}

	@Test
	public void aFailedReplyForTheTypesEndsTheWaitWithAMessage() throws Exception {
		// Stops the shared stub to free its port and answers every path with result 0, then
		// restarts the stub in finally so later tests still have their server.
		StubServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
		server.createContext("/", exchange -> {
			byte[] reply = "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			PushNotice centre = Robolectric.buildActivity(PushNotice.class).setup().get();
			awaitRequests();
			// The progress dialog must be closed on a failed reply too.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			TextView sorry = (TextView) centre.findViewById(R.id.sorry);
			assertTrue(sorry.isShown());
			assertEquals("查询返回结果有误，请重试", sorry.getText().toString());
		} finally {
			server.stop(0);
			StubServer.start();
		}
	}
}
