// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** One request to the backend: its parameters (form body and query string merged) and its session. */
final class Req {
	final State st;
	final Map<String, String> params;
	private final String session;
	/** A session token to set as the sessionid cookie with the reply, or null. */
	String newSession;

	Req(State st, Map<String, String> params, String session) {
		this.st = st;
		this.params = params;
		this.session = session;
	}

	/** The parameter, trimmed, or "". */
	String p(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	int i(String name, int def) {
		try {
			return Integer.parseInt(p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter as a number, or NaN. */
	double d(String name) {
		try {
			return Double.parseDouble(p(name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The user named by the userid parameter, else the one logged in on the session, or null. */
	JSONObject user() {
		return p("userid").isEmpty() ? sessionUser() : st.user(p("userid"));
	}

	JSONObject sessionUser() {
		String id = session == null ? null : st.sessions.get(session);
		return id == null ? null : st.user(id);
	}

	/** Opens a session for the user (sent back as the sessionid cookie). */
	void login(JSONObject user) {
		newSession = UUID.randomUUID().toString().replace("-", "");
		st.sessions.put(newSession, user.optString("userid"));
	}

	/** The page of the list asked for by startindex and partlength (default: the first length items). */
	<T> List<T> page(List<T> all, int length) {
		return State.page(all, i("startindex", 0), i("partlength", length));
	}
}
