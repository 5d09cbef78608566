/*
 * Covers the More screen and the activity pages behind it. longActivity pads the third activity to
 * twelve items before the class runs, so paging can be tested past one page. openMore reaches More
 * through the My tab's grid, and next turns each recorded intent into a built activity after
 * checking its class. The tests check the banner turning by itself and opening its links, activity
 * lists that load five rows per page under one footer, short and unknown activities, and how a
 * page given as a path is loaded.
 */
package com.dralatec.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.itravel.R;
import com.dralatec.my.MyActivity;
import com.dralatec.testing.ServerTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends ServerTest {

	/** The third activity (便民服务) has 12 items: three pages. */
	@BeforeClass
	public static void longActivity() throws Exception {
		restartServer(data -> {
			// Index 2 is the third activity. Item 0 is copied through toString so that each copy
			// is a separate object; 11 copies numbered 2 to 12, each with daysago set to its
			// number, plus the original make 12 items.
			JSONArray items = data.getJSONArray("activities").getJSONObject(2).getJSONArray("items");
			for (int i = 2; i <= 12; i++) {
				items.put(new JSONObject(items.getJSONObject(0).toString()).put("pname", "服务" + i).put("daysago", i));
			}
		});
	}

	/** Waits for the screen to start the next one and starts that with the intent given. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The start may follow a server reply, so the test waits for it before taking the intent.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The My tab's More item asks for the banner, then opens the More screen. */
	private static MoreActivity openMore() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		GridView items = my.findViewById(R.id.draggridview);
		// Position 7 is the More item in the grid's default order; performItemClick accepts a null
		// view here.
		items.performItemClick(null, 7, 7);
		return next(my, MoreActivity.class);
	}

	private static String loadedUrl(Activity page) {
		ViewGroup content = page.findViewById(android.R.id.content);
		// The page's first content child is taken as the WebView, and its last loaded URL is what
		// the tests compare.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	/** The page behind a link as the server replacement serves it. */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Lets the banner's clock run, drawing the screen as the display does (a turn ends while drawing). */
	private static void runDrawn(Activity screen, long millis) {
		View root = screen.getWindow().getDecorView();
		// The canvas is sized to the decor view. Time advances in 100 ms steps with a draw after
		// each, so 1500 ms means 15 steps.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(canvas);
		}
	}

	@Test
	public void bannerTurnsByItselfAndOpensItsLink() throws Exception {
		MoreActivity more = openMore();
		ViewFlow banner = more.findViewById(R.id.viewflow);
		assertEquals(3, banner.getViewsCount());
		// Four seconds of idling without drawing still leaves a view that links to ad 1; the move
		// to ad 2 is only seen after runDrawn, which draws between steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		banner.getSelectedView().performClick();
		assertEquals("http://api.example:8000/static/ad/1.html",
				shadowOf(more).getNextStartedActivity().getStringExtra("url"));
		runDrawn(more, 1500);
		banner.getSelectedView().performClick();
		BaseWebViewActivity page = next(more, BaseWebViewActivity.class);
		assertEquals("http://api.example:8000/static/ad/2.html", loadedUrl(page));
		assertTrue(fetch(loadedUrl(page)).contains("月卡上新"));
	}

	@Test
	public void gridOpensAnActivityWhoseItemsLoadByPages() throws Exception {
		MoreActivity more = openMore();
		GridView grid = more.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.maintitle);
		assertEquals("停车优惠", title.getText().toString());
		grid.performItemClick(null, 0, 0);
		ActivActivity activity = next(more, ActivActivity.class);
		ListView list = activity.findViewById(R.id.activitylist);
		waitUntil(() -> list.getAdapter() != null);
		// Footer views are subtracted so that only activity rows are counted: five rows on the
		// first page.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Position 5 comes right after the five rows, so it is the footer.
		TextView footer = list.getAdapter().getView(5, null, list).findViewById(R.id.footercontent);
		assertEquals("加载更多", footer.getText().toString());
		((View) footer.getParent()).performClick();
		// The footer text changes to the all-loaded message once the one remaining row has
		// arrived, making six rows.
		waitUntil(() -> "已全部加载完".contentEquals(footer.getText()));
		assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
		TextView last = list.getAdapter().getView(5, null, list).findViewById(R.id.activ_item_title);
		assertEquals("联网停车场钱包支付九折", last.getText().toString());
		list.performItemClick(null, 0, 0);
		BaseWebViewActivity page = next(activity, BaseWebViewActivity.class);
		assertEquals("http://app.itravelserver.example:8000/static/activity/1-6.html", loadedUrl(page));
		assertTrue(fetch(loadedUrl(page)).contains("火车站东广场接站免费15分钟"));
	}

	@Test
	public void shortAndUnknownActivitiesAndRelativePages() {
		ActivActivity guide = Robolectric.buildActivity(ActivActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		ListView list = guide.findViewById(R.id.activitylist);
		waitUntil(() -> list.getAdapter() != null);
		// The second activity has only two items, which is fewer than a page, so no footer is
		// added.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("http://app.itravelserver.example:8000/static/activity/2-2.html",
				shadowOf(guide).getNextStartedActivity().getStringExtra("url"));

		ActivActivity none = Robolectric.buildActivity(ActivActivity.class,
				new Intent().putExtra("id", "9")).setup().get();
		TextView noact = none.findViewById(R.id.noact);
		// Id 9 names no activity, so the screen shows its no-data message instead of a list.
		waitUntil(() -> noact.getVisibility() == View.VISIBLE);
		assertEquals("没有获取到活动数据，请重试", noact.getText().toString());

		// a page given by its path is one of the app's server
		BaseWebViewActivity deal = Robolectric.buildActivity(BaseWebViewActivity.class,
				new Intent().putExtra("url", "static/ServiceHtml/dealArt1.html")).setup().get();
		// The path is prefixed with the service server's address before it is loaded.
		assertEquals("http://app.service.example:8000/static/ServiceHtml/dealArt1.html", loadedUrl(deal));
	}

	/** Each further page keeps the one footer; once all are loaded, tapping it opens nothing. */
	@Test
	public void longActivityLoadsUnderOneFooter() {
		ActivActivity services = Robolectric.buildActivity(ActivActivity.class,
				new Intent().putExtra("id", "3")).setup().get();
		ListView list = services.findViewById(R.id.activitylist);
		waitUntil(() -> list.getAdapter() != null);
		// The footer view is fetched once and reused; each click must load the next page under
		// this same footer, so the footer count stays at 1.
		View footer = list.getAdapter().getView(5, null, list);
		// Rows go from 5 to 10 after the first click, then to 12 (only two left) after the second.
		for (int rows : new int[] { 10, 12 }) {
			footer.performClick();
			waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
			assertEquals(1, list.getFooterViewsCount());
		}
		assertEquals("已全部加载完", ((TextView) footer.findViewById(R.id.footercontent)).getText().toString());
		// Position 12 follows all twelve rows, so this is a tap on the footer, which should start
		// nothing.
		list.performItemClick(footer, 12, 12);
		assertNull(shadowOf(services).getNextStartedActivity());
	}
}
