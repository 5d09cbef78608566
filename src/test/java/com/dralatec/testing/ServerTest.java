package com.dralatec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the server replacement, started afresh for each test class.
 * All test classes share one sandbox, so each test starts with the app's static state as a fresh process has
 * it, and ends only when the replies of its requests have been handled.
 */
public abstract class ServerTest {
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	public interface Seed {
		void change(JSONObject data) throws Exception;
	}

	/** Restarts the server replacement on its seed data as changed; a plain restart seeds it as given again. */
	public static void restartServer(Seed seed) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8));
		seed.change(data);
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		StubServer.stop();
		System.setProperty("itravel.server.data", file.toString());
		StubServer.start();
		System.clearProperty("itravel.server.data");
		Files.delete(file);
	}

	/** The statics a test may have set: logged out, nothing booked, no fix, no session, fresh singletons. */
	@Before
	public void freshAppState() throws Exception {
		Constant.VersionName = null;
		Constant.user = null;
		Constant.usercar = null;
		Constant.bookdata = null;
		Constant.currentlat = 0;
		Constant.currentlng = 0;
		Constant.currentsmsvalidatecode = -1;
		Object proxy = setStatic(LocationManagerProxy.class, "sInstance", null);
		if (proxy != null) {
			((LocationManagerProxy) proxy).destroy();
		}
		setStatic(com.amap.api.navi.AMapNavi.class, "sInstance", null);
		setStatic(com.dralatec.tools.TTSController.class, "instance", null);
		setStatic(com.dralatec.tools.BookData.class, "instance", null);
		setStatic(com.dralatec.park.ParkDetail.class, "mCode", -1);
		com.dralatec.itravel.HomeTabActivity.bottom = null;
		((CookieManager) getStatic(FunctionSource.class, "cookieManager")).getCookieStore().removeAll();
	}

	@After
	public void finishRequests() {
		awaitRequests();
	}

	/** Waits until the app's worker threads (requests) have ended and their replies have been handled. */
	public static void awaitRequests() {
		waitUntil(() -> appThreads().isEmpty()
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.dralatec.")) {
				threads.add(t);
			}
		}
		return threads;
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Sets a static field; returns its old value. */
	private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
		Object old = getStatic(type, name);
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
		return old;
	}

	/**
	 * Runs the main looper until the condition holds (replies arrive from worker threads), or fails after 30 s
	 * (real time: the whole suite may run on a busy machine).
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
