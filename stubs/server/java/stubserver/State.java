// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's state, in memory and seeded from the data file: parks, products, users (with their
 * car, wallet and favourites), orders, parking records, push messages and the content lists.
 * Relative times in the data (daysago, begin offsets) are fixed against the moment of loading.
 * Callers hold the lock of this object while they read or change it.
 */
final class State {
	static final long MINUTE = 60000L, DAY = 86400000L;
	/** A refund is paid back to the wallet this long after it was applied for. */
	static final long REFUND_DELAY = MINUTE;
	/** An unpaid product order expires this long after it was made. */
	static final long PAY_WINDOW = DAY;

	final JSONObject data;
	final long loaded = now();
	final List<JSONObject> parks, products, users, orders, records, pushes;
	final List<JSONObject> feedback = new ArrayList<>(), mails = new ArrayList<>();
	/** Session token to user id. */
	final Map<String, String> sessions = new HashMap<>();
	private int serial;

	static State load(String file) throws IOException, JSONException {
		return new State(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
	}

	private State(JSONObject data) throws JSONException {
		this.data = data;
		parks = list(data.optJSONArray("parks"));
		products = list(data.optJSONArray("products"));
		for (JSONObject p : products) {
			if (!p.optString("kind").equals("3")) {
				long begin = loaded + p.optInt("begin") * DAY;
				p.put("begindate", date(begin));
				p.put("enddate", date(begin + (p.optInt("days") - 1) * DAY));
			}
		}
		users = list(data.optJSONArray("users"));
		for (JSONObject u : users) {
			for (String key : new String[] { "history", "favourites" }) {
				if (!u.has(key)) {
					u.put(key, new JSONArray());
				}
			}
			for (JSONObject h : list(u.optJSONArray("history"))) {
				h.put("time", ago(h));
			}
		}
		orders = new ArrayList<>();
		for (JSONObject o : list(data.optJSONArray("orders"))) {
			long time = ago(o);
			JSONObject order = newOrder(user(o.optString("userid")), product(o.optString("productid")),
					format("yyyyMMddHHmmssSSS", time) + String.format("%04d", serial), time, o.optInt("state"));
			if (order.optInt("state") == 4) {
				order.put("refundapplied", loaded);
			} else if (order.optInt("state") == 5) {
				order.put("refundapplied", order.optLong("ordertime") + DAY);
				order.put("refunded", order.optLong("ordertime") + DAY + REFUND_DELAY);
			}
			orders.add(order);
		}
		records = list(data.optJSONArray("records"));
		for (JSONObject r : records) {
			long in = ago(r);
			r.put("id", "H" + (++serial));
			r.put("intime", in);
			r.put("outtime", r.optInt("minutes") > 0 ? in + r.optInt("minutes") * MINUTE : 0L);
		}
		pushes = list(data.optJSONArray("pushes"));
		for (JSONObject p : pushes) {
			p.put("date", dateTime(ago(p)));
		}
		for (JSONObject a : list(data.optJSONArray("activities"))) {
			for (JSONObject item : list(a.optJSONArray("items"))) {
				item.put("pdatetime", date(ago(item)));
			}
		}
	}

	/** The time that an entry's daysago/at ("HH:mm") or minutesago fields give. */
	private long ago(JSONObject o) {
		if (o.has("minutesago")) {
			return loaded - o.optInt("minutesago") * MINUTE;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(loaded - o.optInt("daysago") * DAY);
		String[] at = o.optString("at", "09:00").split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(at[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---- lookups

	JSONObject park(String id) {
		return find(parks, "parkid", id);
	}

	JSONObject product(String id) {
		return find(products, "productid", id);
	}

	JSONObject user(String id) {
		return find(users, "userid", id);
	}

	JSONObject userBy(String key, String value) {
		return value.isEmpty() ? null : find(users, key, value);
	}

	JSONObject order(String key, String value) {
		return value.isEmpty() ? null : find(orders, key, value);
	}

	static JSONObject find(Collection<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The booking product of a park, or null. */
	JSONObject booking(String parkid) {
		for (JSONObject p : products) {
			if (p.optString("parkid").equals(parkid) && p.optString("kind").equals("3")) {
				return p;
			}
		}
		return null;
	}

	// ---- parks, products and orders

	/** Free spaces now: the counted free spaces less the bookings whose hold has not run out. */
	int free(JSONObject park) {
		int free = park.optInt("free");
		long now = now();
		for (JSONObject o : orders) {
			if (o.optString("kind").equals("3") && o.optString("parkid").equals(park.optString("parkid"))
					&& o.optInt("state") == 1 && o.optLong("holdend") > now) {
				free--;
			}
		}
		return Math.max(free, 0);
	}

	/** Units of a product sold: the seeded count plus the paid orders not refunded. */
	int sold(JSONObject product) {
		int sold = product.optInt("sold");
		for (JSONObject o : orders) {
			int state = o.optInt("state");
			if (o.optString("productid").equals(product.optString("productid")) && (state == 1 || state == 4)) {
				sold++;
			}
		}
		return sold;
	}

	boolean current(JSONObject product) {
		return product.optString("enddate").compareTo(date(now())) >= 0;
	}

	JSONObject newOrder(JSONObject user, JSONObject product, String orderid, long time, int state)
			throws JSONException {
		JSONObject car = user.optJSONObject("car");
		JSONObject o = obj("orderid", orderid, "ordernum", "NO" + stamp(time) + String.format("%03d", ++serial),
				"userid", user.optString("userid"), "productid", product.optString("productid"),
				"parkid", product.optString("parkid"), "kind", product.optString("kind"),
				"producttype", product.optString("type", "1"), "price", product.optString("price"),
				"platenumber", car.optString("platenumber"), "cartype", car.optString("cartype"),
				"ordertime", time, "paytime", state == 2 ? 0L : time, "state", state);
		if (product.optString("kind").equals("3")) {
			o.put("holdend", time + product.optInt("maxremaintime") * MINUTE);
		}
		return o;
	}

	/** The order's state as the app shows it: 1 paid, 2 unpaid, 3 expired, 4 refunding, 5 refunded. */
	int state(JSONObject order) {
		int state = order.optInt("state");
		if (state == 2) {
			JSONObject p = product(order.optString("productid"));
			if (now() > order.optLong("ordertime") + PAY_WINDOW || !current(p)) {
				return 3;
			}
		}
		return state;
	}

	/** Pays back the refunds whose processing time has come. */
	void settle() throws JSONException {
		long now = now();
		for (JSONObject o : orders) {
			long done = o.optLong("refundapplied") + REFUND_DELAY;
			if (o.optInt("state") == 4 && done <= now) {
				o.put("state", 5);
				o.put("refunded", done);
				JSONObject u = user(o.optString("userid"));
				double price = Double.parseDouble(o.optString("price"));
				u.put("balance", u.optDouble("balance") + price);
				history(u, done, price, "退款成功", "退回钱包", "1");
			}
		}
	}

	/** Adds a wallet entry: state "1" top-up, "2" payment or a text; type "1" in, "2" out. */
	void history(JSONObject user, long time, double money, String state, String paystyle, String type)
			throws JSONException {
		JSONArray h = user.optJSONArray("history");
		h.put(obj("time", time, "money", money(money), "state", state, "paystyle", paystyle, "type", type));
	}

	/** Charges the wallet for an order and marks it paid. */
	void pay(JSONObject user, JSONObject order) throws JSONException {
		long now = now();
		double price = Double.parseDouble(order.optString("price"));
		user.put("balance", user.optDouble("balance") - price);
		order.put("state", 1);
		order.put("paytime", now);
		history(user, now, price, "2", "钱包支付", "2");
	}

	/** The user's parking records of a plate that has finished (outtime set), newest first. */
	List<JSONObject> records(String plate) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : records) {
			if (r.optString("plate").equals(plate) && r.optLong("outtime") > 0) {
				list.add(r);
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("intime"), a.optLong("intime")));
		return list;
	}

	// ---- helpers

	/**
	 * The wall-clock time. (Inside Robolectric's sandbox, direct calls of System.currentTimeMillis()
	 * are redirected to the fake SystemClock; java.time is not.)
	 */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dlat = Math.toRadians(lat2 - lat1), dlng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
	}

	static String date(long time) {
		return format("yyyy-MM-dd", time);
	}

	static String dateTime(long time) {
		return time == 0 ? "" : format("yyyy-MM-dd HH:mm:ss", time);
	}

	static String clock(long time) {
		return format("HH:mm", time);
	}

	static String stamp(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time));
	}

	/** The start of a day given as "y-M-d" (as the date pickers write it), or -1 if it is no valid date. */
	static long day(String text) {
		String[] f = text.trim().split("-");
		if (f.length != 3) {
			return -1;
		}
		try {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setLenient(false);
			c.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
			return c.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static JSONArray array(Collection<?> values) {
		JSONArray a = new JSONArray();
		for (Object v : values) {
			a.put(v);
		}
		return a;
	}

	/** An object from key, value pairs. */
	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The reply {result, message}. */
	static JSONObject reply(String result, String message) throws JSONException {
		return obj("result", result, "message", message);
	}

	/** The part of the list that startindex/partlength (or start/step) ask for. */
	static <T> List<T> page(List<T> all, int start, int length) {
		int from = Math.min(Math.max(start, 0), all.size());
		return all.subList(from, Math.min(all.size(), from + Math.max(length, 0)));
	}
}
