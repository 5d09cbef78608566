/*
 * Tests the map home tab, HomePageActivity, hosted in HomeTabActivity under the RealTabs shadows.
 * Covered are the park markers and their colours, the zoom-dependent search radius, recovery after
 * a failed load, keyword search, the popup's route, navigation, details and booking buttons, the
 * map tools and the first-run overlay. Helpers read private state by reflection (markers,
 * refreshFinished, highLightMarker, a marker's icon) and tap a marker by turning its position into
 * screen pixels. Before each test, openHomeTab logs out, marks the first run as seen, waits for
 * park 1005's marker and settles the animations. The itravel.location system property sets the
 * device position for a test and is cleared afterwards.
 */
package com.dralatec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.dralatec.itravel.HomeTabActivity;
import com.dralatec.itravel.R;
import com.dralatec.my.Login;
import com.dralatec.park.ParkDetail;
import com.dralatec.testing.RealTabs;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;
import com.dralatec.tools.LigthPark;
import com.dralatec.tools.TTSController;
import com.dralatec.tools.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class HomePageTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private HomePageActivity home;
	// Kept so mapTools can pause and resume the whole tab host.
	private ActivityController<HomeTabActivity> tabs;

	/** Opens the app's tabs (the home tab first) once the first-run overlay has been seen, and waits for the parks. */
	@Before
	public void openHomeTab() {
		// With no user, booking from the popup takes the login path unless a test sets a user.
		Constant.user = null;
		FunctionSource.setFristStart(app, false);
		home = openTabs();
		// Park 1005's marker is the sign that the first park load has arrived.
		waitUntil(() -> marker("1005") != null);
		settle();
	}

	@After
	public void resetDevice() {
		// Clearing the property keeps a position set by one test out of the next.
		System.clearProperty("itravel.location");
	}

	private HomePageActivity openTabs() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before the tabs are built, so the activity can register
		// for it during setup.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		tabs = Robolectric.buildActivity(HomeTabActivity.class).setup();
		return (HomePageActivity) tabs.get().getCurrentActivity();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the markers' drop animation end and any park refresh come back. */
	private void settle() {
		// Runs the main looper for two seconds, waits for the park refresh to report completion,
		// then runs it two more seconds for the new markers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil(() -> (Boolean) field(home, "refreshFinished"));
		// new markers bounce into place for a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private Marker marker(String parkid) {
		// Scans a copy, so changes to the live list during the scan do not break the loop. It
		// returns null when no marker carries the park id, and the tests read that null as the
		// park not being shown.
		for (Marker m : new ArrayList<Marker>(field(home, "markers"))) {
			if (((LigthPark) m.getObject()).getParkid().equals(parkid)) {
				return m;
			}
		}
		return null;
	}

	private AMap map() {
		return ((MapView) home.findViewById(R.id.map)).getMap();
	}

	private void tap(Marker m) {
		// The projection converts the marker's latitude and longitude to pixels; only an ACTION_UP
		// at that point is sent, and idling runs the handlers it posts.
		Point p = map().getProjection().toScreenLocation(m.getPosition());
		home.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the park's marker (its info window opens), then the info window: the popup's view. */
	private View popup(String parkid) {
		Marker m = marker(parkid);
		tap(m);
		// The first tap must open the info window; the second tap, on the same spot, opens the
		// popup.
		assertTrue(m.isInfoWindowShown());
		tap(m);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void click(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		// Each call consumes the next recorded start, so calls must follow the order in which
		// activities were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyParksShowAsMarkersWhoseInfoWindowOpensThePopup() {
		Marker m = marker("1005");
		assertEquals("剩余车位数:73", text(home.getInfoWindow(m), R.id.remianspace));
		assertEquals("未联网", text(home.getInfoWindow(marker("1015")), R.id.remianspace));
		View popup = popup("1005");
		assertEquals("兰州站东广场停车场", text(popup, R.id.parkname));
		assertEquals("城关区火车站东路1号", text(popup, R.id.place));
		// The distance must be 1 km plus two decimals, for example 1.23km; the actual text is the
		// failure message.
		assertTrue(text(popup, R.id.distance), text(popup, R.id.distance).matches("1\\.\\d\\dkm"));
	}

	/** The marker's image: green with the free spaces (99 at most), red with 0, blue when not networked. */
	@Test
	public void markerColoursFollowFreeSpacesAndNetwork() {
		// Each case gives a park, the free-space number its icon must show, and the expected
		// colour.
		String[][] cases = { { "1005", "73", "green" }, { "1002", "99", "green" }, { "1014", "0", "red_font" } };
		for (String[] c : cases) {
			// The marker's private icon keeps its source view, and left_num is read from that
			// view.
			TextView num = ((View) field(field(marker(c[0]), "icon"), "source")).findViewById(R.id.left_num);
			assertEquals(c[1], num.getText().toString());
			int colour = app.getResources().getColor(c[2].equals("green") ? R.color.green : R.color.red_font);
			assertEquals(c[0], colour, num.getCurrentTextColor());
		}
		// A park with no network uses a drawable id as its icon source, not a view.
		assertEquals(R.drawable.parkiconblue, (int) (Integer) field(field(marker("1015"), "icon"), "source"));
	}

	/** Zooming refreshes the parks within the zoom's radius around the camera (my location). */
	@Test
	public void theRadiusFollowsTheZoom() {
		float[] zooms = { 11, 9, 17, 15, 8 };
		// At each zoom the first park must appear and the second must disappear; "none" matches no
		// park, so at zoom 8 only the appearing park is checked.
		String[][] inOut = { { "1009", "1011" }, { "1011", "1013" }, { "1007", "1004" }, { "1004", "1009" },
				{ "1013", "none" } };
		for (int i = 0; i < zooms.length; i++) {
			map().moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(zooms[i]));
			String[] c = inOut[i];
			waitUntil(() -> marker(c[0]) != null && marker(c[1]) == null);
			// Settling before the next zoom keeps one refresh from overlapping the next.
			settle();
		}
	}

	/** A load that fails (no server) does not stop the next move from loading its parks. */
	@Test
	public void theMoveAfterAFailedLoadLoadsItsParks() {
		// With the server stopped the load fails; the finally block restarts it even if the wait
		// throws.
		StubServer.stop();
		try {
			map().moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(11));
			// Waits for the failing request to end before the server returns, so that load really
			// fails.
			awaitRequests();
		} finally {
			StubServer.start();
		}
		map().moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(9));
		waitUntil(() -> marker("1011") != null);
	}

	@Test
	public void keywordSearchListsPagesAndReportsEmptyAndFailedReplies() {
		search("雁滩");
		ListView list = home.findViewById(R.id.search_result_list);
		// The test waits for two adapter items and reads the one at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("雁滩公园停车场", text(row, R.id.parkname));
		assertEquals("城关区雁滩路3355号", text(row, R.id.place));
		// a row's place line shows the park on the map, highlighted
		click(row, R.id.linear_place_space);
		// Clicking the place line hides the result list and makes park 1006 the highlighted
		// marker.
		assertEquals(View.GONE, list.getVisibility());
		Marker high = field(home, "highLightMarker");
		assertEquals("1006", ((LigthPark) high.getObject()).getParkid());
		// tapping the highlighted park brings up the pages
		settle();
		tap(high);
		// Tapping the highlighted marker shows the pager instead of the usual popup.
		assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());

		search("没有这个停车场");
		TextView sorry = home.findViewById(R.id.sorry);
		// A keyword with no matches gives the empty-result text; with the server stopped, the
		// network-error text is shown.
		waitUntil(() -> sorry.getText().toString().equals("返回结果为空，请换一个关键字查询"));
		StubServer.stop();
		try {
			search("雁滩");
			waitUntil(() -> sorry.getText().toString().equals("网络异常，请检查您的无线网络设置"));
		} finally {
			StubServer.start();
		}
	}

	private void search(String keyword) {
		// The first button opens the search field and the second sends the keyword.
		click(home.getWindow().getDecorView(), R.id.search_btn);
		((EditText) home.findViewById(R.id.searchedit)).setText(keyword);
		click(home.getWindow().getDecorView(), R.id.search_btn_two);
	}

	/** The route runs from where the device is now (it has moved since the map opened) to the park. */
	@Test
	public void popupRoutePreviewsFromTheCurrentPosition() {
		// Set before clicking location, so re-centring picks up the new position.
		System.setProperty("itravel.location", "36.040,103.855");
		click(home.getWindow().getDecorView(), R.id.location);
		settle();
		click(popup("1005"), R.id.routebtn);
		List<NaviLatLng> route = AMapNavi.getInstance(app).getNaviPath().getCoordList();
		// The route must start at that exact position and end within 1e-4 degrees of the park's
		// latitude.
		assertEquals(36.040, route.get(0).getLatitude(), 1e-9);
		assertEquals(103.855, route.get(0).getLongitude(), 1e-9);
		assertEquals(36.033, route.get(route.size() - 1).getLatitude(), 1e-4);
		// the overlay marks both ends on the map
		List<Marker> onMap = field(map(), "markers");
		// Exactly one map marker sits at the start latitude, which is the route overlay's start
		// mark.
		assertEquals(1, onMap.stream().filter(m -> m.getPosition().latitude == 36.040).count());
	}

	/** Before the device has a fix, the route button says the route could not be planned. */
	@Test
	public void popupRouteWithoutAFix() {
		System.setProperty("itravel.location", "none");
		// New tabs are built so they start without a fix; zooming to 15 then loads park 1005
		// around the camera.
		home = openTabs();
		settle();
		map().moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(15));
		waitUntil(() -> marker("1005") != null);
		settle();
		click(popup("1005"), R.id.routebtn);
		assertEquals(app.getString(R.string.calculateroutefailure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popupNavigationSpeaksTheGuidance() {
		TTSController.getInstance(app).init();
		android.speech.tts.TextToSpeech tts = field(TTSController.getInstance(app), "tts");
		// The init callback is fired by hand with SUCCESS, so the controller treats speech as
		// ready.
		shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		click(popup("1005"), R.id.navbtn);
		Intent navi = started();
		assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
		// The navigation screen is started with activityindex 0.
		assertEquals(0, navi.getExtras().getInt("activityindex"));
		NaviActivity screen = Robolectric.buildActivity(NaviActivity.class, navi).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = ((TextView) field(screen, "guide")).getText().toString();
		assertTrue(shown, shown.startsWith("开始导航，\n向") && shown.endsWith("，\n到达目的地"));
		ShadowTextToSpeech voice = shadowOf(tts);
		// The last three spoken phrases, joined with "|", must equal the on-screen guide once each
		// comma-and-newline break is replaced by "|".
		assertEquals(shown.replace("，\n", "|"), String.join("|", voice.getSpokenTextList()
				.subList(voice.getSpokenTextList().size() - 3, voice.getSpokenTextList().size())));
	}

	@Test
	public void popupDetailsAndBookingOrLogin() {
		click(popup("1005"), R.id.detialbtn);
		Intent detail = started();
		assertEquals(ParkDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1005", detail.getStringExtra("parkid"));

		// A logged-in user makes the booking button fill Constant.bookdata for park 1005 (price 3,
		// 20 minutes) and open BookParkSpace.
		Constant.user = new User();
		Constant.user.setIslogin(true);
		click(popup("1005"), R.id.predillbtn);
		assertEquals(BookParkSpace.class.getName(), started().getComponent().getClassName());
		assertEquals("1005", Constant.bookdata.getParkid());
		assertEquals("3", Constant.bookdata.getPrice());
		assertEquals("20", Constant.bookdata.getMaxremaintime());

		Constant.user = null;
		// With no user, the button shows a login dialog, and confirming it opens Login with
		// SKIPINDEX 0.
		click(popup("1005"), R.id.predillbtn);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// The dialog's root view is passed so the click helper can find its button.
		click(login.findViewById(R.id.gologin).getRootView(), R.id.gologin);
		Intent toLogin = started();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(0, toLogin.getIntExtra("SKIPINDEX", -1));
	}

	@Test
	public void mapTools() {
		View root = home.getWindow().getDecorView();
		ImageView traffic = home.findViewById(R.id.traffic);
		click(root, R.id.trafficlayout);
		// The first tap turns traffic on, setting the icon level to 1; the second turns it off.
		assertEquals(1, traffic.getDrawable().getLevel());
		assertEquals("开启实时路况", ShadowToast.getTextOfLatestToast());
		click(root, R.id.trafficlayout);
		assertEquals("关闭实时路况", ShadowToast.getTextOfLatestToast());

		click(root, R.id.zoomadd);
		// Zoom-in goes from 15 to 16 and two taps on zoomplus take it to 14; location resets to 15
		// and sets its icon level to 1.
		assertEquals(16f, map().getCameraPosition().zoom, 0);
		click(root, R.id.zoomplus);
		click(root, R.id.zoomplus);
		assertEquals(14f, map().getCameraPosition().zoom, 0);
		ImageView location = home.findViewById(R.id.location);
		click(root, R.id.location);
		assertEquals(15f, map().getCameraPosition().zoom, 0);
		assertEquals(1, location.getDrawable().getLevel());

		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Pausing unregisters the activity's sensor listener; after resume, a 90-degree reading
		// starts a rotate animation on the compass.
		tabs.pause();
		assertFalse(shadowOf(sm).hasListener(home));
		tabs.resume();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90, 0, 0 }).build());
		assertTrue(home.findViewById(R.id.compass).getAnimation() instanceof RotateAnimation);

		click(root, R.id.shake_btn);
		assertEquals(ShakeActivity.class.getName(), started().getComponent().getClassName());

		// Back asks before exiting; confirming starts the home screen and finishes the activity.
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定退出系统?", text(exit.findViewById(R.id.alarmtext).getRootView(), R.id.alarmtext));
		click(exit.findViewById(R.id.gologin).getRootView(), R.id.gologin);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}

	@Test
	public void firstRunOverlayHidesTheTabsUntilTapped() {
		// With the first-run flag set, the overlay is shown and the tab bar hidden until "know" is
		// tapped, which also clears the flag.
		FunctionSource.setFristStart(app, true);
		HomePageActivity first = openTabs();
		assertEquals(View.VISIBLE, first.findViewById(R.id.knowlayout).getVisibility());
		assertEquals(View.GONE, HomeTabActivity.bottom.getVisibility());
		click(first.getWindow().getDecorView(), R.id.know);
		assertEquals(View.GONE, first.findViewById(R.id.knowlayout).getVisibility());
		assertEquals(View.VISIBLE, HomeTabActivity.bottom.getVisibility());
		assertFalse(FunctionSource.getFristStart(app));
	}
}
