/*
 * Checks, under Robolectric, how the push receivers that the app's manifest registers handle the
 * push service's broadcasts. Each test builds a broadcast addressed to the app's own package and
 * hands it to every receiver the manifest declares for its action. It then drains the main Looper,
 * so the assertions see what the receivers posted there. The first test reads the push_notice
 * table directly and drives the notice centre's tabs and delete mode. The second follows the
 * activities that the receivers start.
 */
package com.dralatec.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dralatec.itravel.R;
import com.dralatec.my.PushNotice;
import com.dralatec.my.PushNoticeTest;
import com.dralatec.my.ReadMessage;
import com.dralatec.testing.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The push service's broadcast of an event to this app. */
	private Intent push(String action) {
		// Both the category and the package are the app's own package name, so the intent resolves
		// only to this app's receivers.
		return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
	}

	/**
	 * Delivers the broadcast to the receivers that the manifest registers for it, as the system does
	 * (Robolectric resolves the manifest's receivers but does not register them in this resource mode).
	 */
	private void send(Intent intent) throws Exception {
		// Each matching receiver is built through its no-argument constructor and called directly
		// with the application as context; a receiver without an accessible no-argument
		// constructor makes send throw.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app, intent);
		}
		shadowOf(app.getMainLooper()).idle();
	}

	/** The broadcast that the push service sends when a notification arrives. */
	private void notification(int id, String title, String alert) throws Exception {
		// The JSON extra carries only the notice id: id 8 gives {"id":8}.
		send(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
				.putExtra(JPushInterface.EXTRA_ALERT, alert)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":" + id + "}"));
	}

	/** The stored notices as "id state content", newest first. */
	private String stored() {
		StringBuilder rows = new StringBuilder();
		// A new DataBase helper is opened on each call, so rows the receivers wrote are read back;
		// the try closes the cursor. Notices with the same time fall back to rowid, so the one
		// inserted later comes first.
		try (Cursor c = new DataBase(app).getReadableDatabase()
				.rawQuery("select id, state, content from push_notice order by time desc, rowid desc", null)) {
			while (c.moveToNext()) {
				// Each row becomes text such as "5 0 content;" with a trailing semicolon, so an
				// empty table gives "".
				rows.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getString(2)).append(';');
			}
		}
		return rows.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aNotificationIsStoredWithItsTypeAndTheCentreShowsIt() throws Exception {
		Constant.user = null;
		PushNotice centre = PushNoticeTest.centre();
		notification(8, "道路施工", "交管消息:东岗西路部分路段夜间施工，请提前绕行。");
		notification(5, "服务升级", "系统消息:车位预定服务将于今晚23:00至次日1:00升级维护。");
		// Notice 5 arrived last, so it is listed first. The alert's prefix up to the colon is gone
		// from the stored content, and state 0 for the 系统消息 alert against 1 for the 交管消息 one shows
		// that the prefix sets the stored type.
		assertEquals("5 0 车位预定服务将于今晚23:00至次日1:00升级维护。;8 1 东岗西路部分路段夜间施工，请提前绕行。;", stored());

		// the centre reloads from the stored notices: each in its type's tab, unread
		ListView system = PushNoticeTest.page(centre, 0), traffic = PushNoticeTest.page(centre, 1);
		// The lists fill after the broadcasts, so the test polls until each tab's list holds its
		// one notice.
		waitUntil(() -> PushNoticeTest.rows(system) == 1 && PushNoticeTest.rows(traffic) == 1);
		((RadioGroup) centre.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		View row = PushNoticeTest.row(traffic, 0);
		assertEquals("东岗西路部分路段夜间施工，请提前绕行。", text(row, R.id.title));
		assertEquals("未读", text(row, R.id.type));

		// delete mode: select the notice and delete it, then delete all of the other tab
		centre.findViewById(R.id.delete).performClick();
		PushNoticeTest.row(traffic, 0).findViewById(R.id.cb).performClick();
		// The checked notice leaves both the table and the traffic list once bt_delete is pressed,
		// as the next two assertions check.
		centre.findViewById(R.id.bt_delete).performClick();
		assertEquals("5 0 车位预定服务将于今晚23:00至次日1:00升级维护。;", stored());
		assertEquals(0, PushNoticeTest.rows(traffic));
		((RadioGroup) centre.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
		// Still in delete mode, select-all on the system tab removes that tab's remaining notice
		// from the table at once, with no separate delete press.
		centre.findViewById(R.id.bt_selectall).performClick();
		assertEquals("", stored());
	}

	@Test
	public void anOpenedNotificationShowsItsMessage() throws Exception {
		// Opening a notification carries its message id and notice id 7 in the JSON extra, and the
		// receiver answers by starting ReadMessage.
		send(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m7").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":7}"));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadMessage.class.getName(), open.getComponent().getClassName());
		// The intent the receiver started is replayed into a real ReadMessage activity, which
		// shows the full text of notice 7, prefix included, once it has loaded.
		ReadMessage message = Robolectric.buildActivity(ReadMessage.class, open).setup().get();
		waitUntil(() -> text(message.getWindow().getDecorView(), R.id.content)
				.equals("交管消息:工作日7:00至20:00实行尾号限行，请合理安排出行。"));

		// A custom message, unlike a notification, opens the notice centre.
		send(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hi"));
		assertEquals(PushNotice.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
