// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message paths. Types are numbered from 1 in the order of the data's pushtypes; a message
 * without a userid goes to everyone, one with a userid to that user only.
 */
final class PushRoutes {
	private PushRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/get_push_type/", PushRoutes::types);
		m.put("/get_user_push_page/", r -> page(r, r.p("user_id")));
		m.put("/get_push_history_page/", r -> page(r, ""));
		m.put("/get_single_push/", PushRoutes::single);
		m.put("/get_user_push/", PushRoutes::userPush);
	}

	static Object types(Req r) throws JSONException {
		JSONArray types = new JSONArray();
		JSONArray names = r.st.data.optJSONArray("pushtypes");
		for (int i = 0; i < names.length(); i++) {
			types.put(obj("push_type", names.optString(i)));
		}
		return obj("result", 1, "push_type", types);
	}

	/** push_type, start, step: the messages of the type for everyone (and for the user), newest first. */
	static Object page(Req r, String userid) throws JSONException {
		List<JSONObject> found = messages(r, userid, r.p("push_type"));
		JSONArray items = new JSONArray();
		for (JSONObject p : State.page(found, r.i("start", 0), r.i("step", 5))) {
			items.put(item(p));
		}
		return obj("result", 1, "total", found.size(), "push_history", items);
	}

	/** message_id. */
	static Object single(Req r) throws JSONException {
		JSONObject p = State.find(r.st.pushes, "id", r.p("message_id"));
		if (p == null) {
			return obj("result", 0, "push_history", new JSONArray());
		}
		return obj("result", 1, "push_history", new JSONArray().put(item(p)));
	}

	/** userid, push_type: the user's messages of the type, with their type. */
	static Object userPush(Req r) throws JSONException {
		if (r.user() == null) {
			return obj("result", "0", "content", new JSONArray());
		}
		JSONArray items = new JSONArray();
		for (JSONObject p : messages(r, r.user().optString("userid"), r.p("push_type"))) {
			items.put(obj("title", p.optString("title"), "content", p.optString("content"),
					"date", p.optString("date"), "type", p.optInt("type")));
		}
		return obj("result", "1", "content", items);
	}

	private static List<JSONObject> messages(Req r, String userid, String type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : r.st.pushes) {
			String to = p.optString("userid");
			if ((type.isEmpty() || p.optString("type").equals(type)) && (to.isEmpty() || to.equals(userid))) {
				list.add(p);
			}
		}
		list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return list;
	}

	private static JSONObject item(JSONObject p) throws JSONException {
		return obj("id", p.optInt("id"), "title", p.optString("title"), "content", p.optString("content"),
				"date", p.optString("date"));
	}
}
