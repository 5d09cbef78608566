/*
 * Drives WalkNaviManager against a local route service over the network. The tests check route
 * parsing, emulated and GPS guidance, pause and stop, the guide list, rerouting and error
 * reporting. Each test builds the manager through manager(), whose network callback and frame are
 * anonymous classes: they forward replies into the manager and record every frame call in lists
 * and counters. routed() then requests the fixed L-shaped walk and waits for state 1. Emulated
 * walks advance on their own, so tests wait on the recorded lists rather than asserting at once,
 * and @After destroys the manager so no walk outlives its test.
 */
package com.autonavi.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amap.api.navi.model.NaviLatLng;
import com.dralatec.testing.ServerTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubserver.WalkRouteService;

// The JDK's TLS server of the stand-in service fails when Conscrypt is the first security provider
// (its EC and XDH keys): the client uses the JDK's TLS too, trusting the stand-in's certificate.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalkNaviManagerTest extends ServerTest {
	// an L-shaped walk: 22 m north to the corner, turn right, 18 m east
	private static final NaviLatLng FROM = new NaviLatLng(36.0611, 103.8343);
	private static final NaviLatLng TO = new NaviLatLng(36.0613, 103.8345);

	/**
	 * Copy-on-write lists, so the manager's callbacks can append while the test thread reads them.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<>();
	private final List<com.amap.api.navi.model.f> infos = new CopyOnWriteArrayList<>();
	private final List<String> sounds = new CopyOnWriteArrayList<>();
	private final List<CarLocation> cars = new CopyOnWriteArrayList<>();
	private final List<byte[]> replies = new CopyOnWriteArrayList<>();
	private int offRoutes;
	private int ends;
	/**
	 * When set, every recorded sound makes the frame destroy the manager from inside that
	 * callback.
	 */
	private boolean destroyOnSound;
	private WalkNaviManager manager;

	/** Wires the manager as a caller does: the network callback forwards to it, the frame records what reaches it. */
	private WalkNaviManager manager() {
		// The network callback keeps each raw reply before handing it on, so tests can inspect the
		// exact bytes the manager received.
		com.amap.api.navi.i net = new com.amap.api.navi.i() {
			public void onNetResponse(int type, int id, byte[] data, int length) {
				replies.add(data);
				// manager is read when a reply arrives, which is after getInstance below has
				// assigned it.
				manager.onRouteResponse(type, id, data, length);
			}

			public void setNetRequestState(int type, int id, int state) {
				manager.setNetRequestState(type, id, state);
			}
		};
		FrameForTBT frame = new FrameForTBT() {
			public void setRouteRequestState(int state) { states.add(state); }
			public void updateNaviInfo(com.amap.api.navi.model.f info) { infos.add(info); }
			public void playNaviSound(int type, String text) {
				sounds.add(type + ":" + text);
				if (destroyOnSound) {
					manager.destroy();
				}
			}
			public void offRoute() { offRoutes++; }
			public void carLocationChange(CarLocation car) { cars.add(car); }
			public void endEmulatorNavi() { ends++; }
		};
		manager = WalkNaviManager.getInstance(RuntimeEnvironment.getApplication(), net, frame);
		manager.updateBaseUrl();
		return manager;
	}

	/** Requests the route FROM-TO and waits until it is ready. */
	private WalkNaviManager routed() {
		// A return of 1 means the request was accepted. The route itself comes back later through
		// the network callback, which is why the test waits for state 1.
		assertEquals(1, manager().requestRoute(FROM, TO));
		waitUntil(() -> states.contains(1));
		return manager;
	}

	private static Location at(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(1);
		return location;
	}

	private String lastSound() {
		// Throws if no sound has been recorded yet.
		return sounds.get(sounds.size() - 1);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	@After
	public void destroy() {
		// Runs after every test, failed ones included, so an emulated walk cannot keep feeding the
		// next test's lists.
		if (manager != null) {
			manager.destroy();
		}
	}

	@Test
	public void routeRequestParsesTheGzippedReply() {
		com.amap.api.navi.model.i route = routed().getRoute();
		// Exactly one state, 1, was reported for the single request.
		assertEquals(Arrays.asList(1), states);
		// 0x1f 0x8b is the gzip header, so the parse below only passes if the manager decompressed
		// the body first.
		assertEquals(0x1f, replies.get(0)[0] & 0xff);
		assertEquals(0x8b, replies.get(0)[1] & 0xff);
		assertEquals(40, route.g());
		assertEquals(34, route.h());
		assertEquals(2, route.i());
		assertEquals(4, route.f().size());
		assertEquals(FROM.getLatitude(), route.a().getLatitude(), 1e-6);
		com.amap.api.navi.model.d turn = route.e().get(0);
		com.amap.api.navi.model.d arrive = route.e().get(1);
		assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(turn.d(), turn.e(), arrive.d(), arrive.e()));
		assertEquals("无名路", turn.a());
		assertEquals("右转", turn.b());
		assertEquals("", arrive.b());
		assertEquals("到达目的地", arrive.c());
		assertEquals(TO.getLongitude(), route.f().get(3).getLongitude(), 1e-6);
	}

	@Test
	public void emulatedWalkReachesTheEnd() {
		WalkNaviManager m = routed();
		// 36 km/h is 10 m a second, which gives the 10 m a tick noted below.
		m.setEmulatorSpeed(36);
		assertEquals(1, m.startEmulatorNavi());
		waitUntil(() -> infos.size() == 1);
		assertEquals("a second walk is refused while one runs", 0, m.startEmulatorNavi());
		waitUntil(() -> ends == 1);
		// Sounds are recorded as type:text; the walk's opening prompt has type 2 and the end
		// message type 1.
		assertTrue(sounds.get(0), sounds.get(0).startsWith("2:模拟导航开始,沿无名路步行"));
		assertEquals("1:模拟导航结束", lastSound());
		// the walk's infos (10 m a tick), then the reset to the start
		com.amap.api.navi.model.f last = infos.get(infos.size() - 2);
		assertEquals(0, last.d());
		assertEquals(TO.getLatitude(), last.m_Latitude, 1e-6);
		assertEquals(TO.getLongitude(), last.m_Longitude, 1e-6);
		// the corner is in both steps' polylines: one tick stays on it
		List<Integer> left = new java.util.ArrayList<>();
		for (com.amap.api.navi.model.f info : infos) {
			left.add(info.d());
		}
		// The values drop by 10 except around the corner 22 m from the start: 30, then 18 at the
		// corner, 18 again for the tick that stays there, then 8 and 0, and finally the reset's
		// 40.
		assertEquals(Arrays.asList(30, 18, 18, 8, 0, 40), left);
		assertEquals(FROM.getLatitude(), infos.get(infos.size() - 1).m_Latitude, 1e-6);
	}

	@Test
	public void gpsGuidanceOnAndOffTheRoute() {
		WalkNaviManager m = routed();
		assertEquals("nothing to repeat before guidance", 0, m.playNaviManual());
		assertEquals(1, m.startGPSNavi());
		// Starting GPS guidance speaks the whole-route summary and publishes one info before any
		// fix arrives.
		assertEquals(Arrays.asList("2:导航开始,全程40米,耗时1分钟,沿无名路步行22米后右转"), sounds);
		assertEquals(1, infos.size());

		// This fix is about 5 m north of FROM on the first leg, so the 22 m to the corner becomes
		// the 17 m prompt.
		m.setGpsInfo(1, at(36.06115, 103.83431));
		assertEquals("2:前方17米右转", lastSound());
		assertEquals(1, cars.get(0).m_MatchStatus);
		assertEquals(17, infos.get(1).f());
		// This fix is about 2 m east of the corner at 36.0613, 103.8343, so the prompt moves to
		// the arrival step: 18 m less 2 gives 16.
		m.setGpsInfo(1, at(36.06130, 103.83432));
		assertEquals("2:沿无名路步行16米后到达目的地", lastSound());
		// playNaviManual repeats the current guidance on demand as type 1, in its shorter form.
		assertEquals(1, m.playNaviManual());
		assertEquals("1:前方16米到达目的地", lastSound());

		// Roughly 80 m north and 135 m east of TO, far off both legs, so the fix is reported off
		// route with match status 0.
		m.setGpsInfo(1, at(36.0620, 103.8360));
		assertEquals("2:您已偏离路线", lastSound());
		assertEquals(1, offRoutes);
		assertEquals(0, cars.get(2).m_MatchStatus);
		m.setGpsInfo(1, at(36.0621, 103.8361));
		assertEquals("reported once, until a new route comes", 1, offRoutes);
		// Every fix produces a car location whether it is on or off the route: four fixes give
		// four entries.
		assertEquals(4, cars.size());
	}

	/** 3 km/h is 0 whole metres a second: the walk still advances. */
	@Test
	public void walkUnderOneMetreASecondStillMoves() {
		WalkNaviManager m = routed();
		m.setEmulatorSpeed(3);
		m.startEmulatorNavi();
		waitUntil(() -> infos.size() >= 3);
		// Comparing the third info with the first gives the slow walk two ticks to show movement.
		assertTrue(infos.get(2).d() < infos.get(0).d());
		// stopNavi ends the walk, and the frame's end counter confirms it.
		m.stopNavi();
		waitUntil(() -> ends == 1);
	}

	/** The manager destroyed between a tick's sleep and its frame update (here by the frame, at the first prompt). */
	@Test
	public void destroyDuringATickEndsTheWalkWithoutACrash() {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// A crash on the walk's own thread would not fail this test directly, so a default handler
		// collects any uncaught throwable instead.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			WalkNaviManager m = routed();
			destroyOnSound = true;
			m.startEmulatorNavi();
			// Waits for the first info or the first crash, whichever comes first, so a crash
			// cannot leave the test waiting.
			waitUntil(() -> infos.size() == 1 || !crashes.isEmpty());
			assertEquals(Arrays.asList(), crashes);
		} finally {
			// Restores the previous handler so later tests behave normally.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void pauseHoldsTheWalkUntilResumedOrStopped() {
		WalkNaviManager m = routed();
		m.setEmulatorSpeed(36);
		m.startEmulatorNavi();
		waitUntil(() -> infos.size() >= 1);
		m.pauseNavi();
		// The first 1.2 s lets any tick already under way finish; the next 2 s must then add
		// nothing.
		sleep(1200);
		int held = infos.size();
		sleep(2000);
		assertEquals(held, infos.size());
		assertEquals(0, ends);
		m.resumeNavi();
		waitUntil(() -> infos.size() > held);
		m.pauseNavi();
		sleep(1200);
		// Stopping while paused must still end the walk, speak the end message and reset to the
		// start.
		m.stopNavi();
		waitUntil(() -> ends == 1);
		assertEquals("1:模拟导航结束", lastSound());
		assertEquals("the stopped walk is reset to its start", FROM.getLatitude(), infos.get(infos.size() - 1).m_Latitude, 1e-6);
		// The value before the reset is non-zero, so the walk stopped partway rather than reaching
		// the end.
		assertTrue(infos.get(infos.size() - 2).d() > 0);
	}

	@Test
	public void guideListHasOneItemPerStep() {
		// Before any route the guide list is null, not empty.
		assertNull(manager().getNaviGuideList());
		NaviGuideItem[] items = routed().getNaviGuideList();
		assertEquals(2, items.length);
		// One item per step, with lengths of 22 and 18 m for the two legs of the walk.
		assertEquals(Arrays.asList("无名路", 22, 3, 19), Arrays.asList(items[0].m_Name, items[0].m_Length, items[0].m_Icon, items[0].m_Time));
		assertEquals(Arrays.asList("无名路", 18, 15, 15), Arrays.asList(items[1].m_Name, items[1].m_Length, items[1].m_Icon, items[1].m_Time));
		// The first item holds the corner, where its step ends, not FROM.
		assertEquals(36.0613, items[0].m_Latitude, 1e-6);
		assertEquals(103.8343, items[0].m_Longitude, 1e-6);
		assertEquals(TO.getLongitude(), items[1].m_Longitude, 1e-6);
	}

	@Test
	public void rerouteAsksFromTheCurrentPosition() {
		assertEquals("no destination yet", 0, manager().reroute(0, 0));
		WalkNaviManager m = routed();
		assertEquals("no position yet", 0, m.reroute(0, 0));
		m.startGPSNavi();
		// The fix sets off route first. setCurrentPosition then gives reroute a start; its
		// arguments take longitude before latitude.
		m.setGpsInfo(1, at(36.0620, 103.8360));
		assertEquals(1, offRoutes);
		m.setCurrentPosition(0, 103.8360, 36.0620);
		assertEquals(1, m.reroute(0, 0));
		// Two states now: one for the first route and one for the new route.
		waitUntil(() -> states.size() == 2);
		assertEquals(Arrays.asList(1, 1), states);
		assertEquals(36.0620, m.getRoute().a().getLatitude(), 1e-6);
		assertEquals(213, m.getRoute().g());
		m.setGpsInfo(1, at(36.0618, 103.83601));
		assertEquals("the new route matches", 1, cars.get(cars.size() - 1).m_MatchStatus);
	}

	@Test
	public void apiErrorsAndFailuresReachTheFrame() {
		String[] infos = { "INVALID_USER_KEY", "SERVICE_NOT_EXIST", "SERVICE_RESPONSE_ERROR", "INSUFFICIENT_PRIVILEGES",
				"OVER_QUOTA", "INVALID_PARAMS", "UNKNOWN_ERROR" };
		WalkNaviManager m = manager();
		for (int k = 0; k < infos.length; ++k) {
			// Each known info counts as an API error. The next setNetRequestState then reports 13
			// plus its index, so INVALID_USER_KEY gives 13 and UNKNOWN_ERROR gives 19.
			assertTrue(infos[k], WalkNaviManager.hasApiError("{\"status\":\"0\",\"info\":\"" + infos[k] + "\"}"));
			m.setNetRequestState(20, 0, 1);
			assertEquals(infos[k], 13 + k, (int) states.get(states.size() - 1));
		}
		// An unknown info or status 1 is not an error, but a body that is not JSON is.
		assertFalse(WalkNaviManager.hasApiError("{\"status\":\"0\",\"info\":\"OTHER\"}"));
		assertFalse(WalkNaviManager.hasApiError("{\"status\":\"1\",\"info\":\"INVALID_PARAMS\"}"));
		assertTrue(WalkNaviManager.hasApiError("<html>"));

		// the service's own answer to coordinates out of range, then a service nobody serves
		states.clear();
		// Latitude 200 is out of range, and the service's answer yields states 4, 5 and 18 in that
		// order.
		m.requestRoute(new NaviLatLng(200, 100), TO);
		waitUntil(() -> states.size() == 3);
		assertEquals(Arrays.asList(4, 5, 18), states);
		// With the service stopped, the request yields state 3; the finally restarts the service
		// for the other tests.
		WalkRouteService.stop();
		try {
			states.clear();
			m.requestRoute(FROM, TO);
			waitUntil(() -> states.size() == 1);
			assertEquals(Arrays.asList(3), states);
		} finally {
			WalkRouteService.start();
		}
	}
}
