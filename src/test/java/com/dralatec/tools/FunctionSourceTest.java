/*
 * Calls FunctionSource's POST helpers directly against the stub server and checks the replies that
 * reach a handler on the main looper. A reply arrives as a message whose what is the HTTP status
 * and whose obj is the body, or whose what is Constant.NETWORK_ERROR on failure. post() sends
 * through PostData2 or PostData and waits for the next message. The first test shows that
 * PostData2 carries the login session into later requests and that PostData does not. The second
 * shows that a refused connection and an unknown path both arrive as network errors.
 */
package com.dralatec.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralatec.testing.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionSourceTest extends ServerTest {
	private static final String LOGIN = "http://app.service.example:8000/android/login/";
	private static final String STORED = "http://app.parking.example:8000/android/getstorepark/";

	/**
	 * Replies pile up across the calls of one test; await() finds the new one by its index.
	 */
	private final List<Message> replies = new ArrayList<>();
	/** A screen's handler: it keeps a copy of each message (the looper recycles the original). */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	private Message await() {
		// The size is taken before waiting, so index count is the first reply that arrives after
		// it.
		int count = replies.size();
		waitUntil(() -> replies.size() > count);
		return replies.get(count);
	}

	/** Posts as PostData2 (session) or PostData and returns the reply's JSON. */
	private JSONObject post(boolean session, String url, String[] keys, String[] values) throws JSONException {
		// Null keys send the request with no parameters.
		List<Para> paras = keys == null ? null : FunctionSource.setParas(keys, values);
		if (session) {
			FunctionSource.PostData2(url, paras, handler);
		} else {
			FunctionSource.PostData(url, paras, handler);
		}
		Message msg = await();
		// The body is the assert's message, so a failed status shows what the server said.
		assertEquals(String.valueOf(msg.obj), 200, msg.what);
		return new JSONObject((String) msg.obj);
	}

	@Test
	public void postData2KeepsTheLoginSession() throws JSONException {
		// Before any login, the session request gets result "0".
		assertEquals("0", post(true, STORED, null, null).getString("result"));
		JSONObject login = post(true, LOGIN, new String[] { "username", "password" },
				new String[] { "test", FunctionSource.getMD5Code("123456") });
		assertEquals("1", login.getString("result"));
		assertEquals("1", login.getString("userid"));
		// no user id sent: the server knows the user from the session of the login
		JSONObject stored = post(true, STORED, null, null);
		assertEquals("1", stored.getString("result"));
		assertEquals(2, stored.getJSONArray("storeinfo").length());
		assertEquals("1001", stored.getJSONArray("storeinfo").getJSONObject(0).getString("parkid"));
		// freshAppState cleared the shared cookie store before the test, so any session here came
		// from this login.
		assertEquals("PostData sends no session", "0", post(false, STORED, null, null).getString("result"));
	}

	@Test
	public void failuresReachTheHandlerAsNetworkErrors() {
		// a port nobody serves, then a path the server does not have
		for (String url : new String[] { "http://127.0.0.1:1/android/login/", "http://app.service.example:8000/android/nosuchpath/" }) {
			// Port 1 refuses the connection, while the second URL reaches the server but asks for
			// a path it lacks; each should arrive as a network error with a non-null obj.
			FunctionSource.PostData(url, null, handler);
			Message msg = await();
			assertEquals(url, Constant.NETWORK_ERROR, msg.what);
			assertNotNull(msg.obj);
		}
	}
}
