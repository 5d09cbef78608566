// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;
import static stubserver.State.reply;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parking records of the user's car (by year, month, park name and dates, and those paid by ETC).
 * A record's fee is the park's hourly price for each hour begun; paytype 1 is ETC, 0 cash.
 */
final class RecordRoutes {
	private RecordRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/android/getparkyear/", RecordRoutes::years);
		m.put("/android/getparkhistorymonthly/", RecordRoutes::months);
		m.put("/android/getparkhistorybymonth/", RecordRoutes::month);
		m.put("/android/deleteparkhistorybymonth/", RecordRoutes::deleteMonth);
		m.put("/android/queryparkhistory/", RecordRoutes::query);
		m.put("/android/getetchistory/", RecordRoutes::etc);
	}

	/** userid, platenumber: the years with records, newest first. */
	static Object years(Req r) throws JSONException {
		List<JSONObject> mine = mine(r, rec -> true);
		if (mine == null) {
			return reply("0", "车辆信息有误");
		}
		JSONArray years = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject rec : mine) {
			String year = field(rec, Calendar.YEAR);
			if (!seen.contains(year)) {
				seen.add(year);
				years.put(obj("year", year));
			}
		}
		return obj("result", "1", "years", years);
	}

	/** userid, platenumber, year: each month with records and what was paid in it. */
	static Object months(Req r) throws JSONException {
		List<JSONObject> mine = mine(r, rec -> field(rec, Calendar.YEAR).equals(r.p("year")));
		if (mine == null) {
			return reply("0", "车辆信息有误");
		}
		Map<String, Double> paid = new LinkedHashMap<>();
		for (JSONObject rec : mine) {
			paid.merge(field(rec, Calendar.MONTH), fee(r, rec), Double::sum);
		}
		JSONArray months = new JSONArray();
		for (Map.Entry<String, Double> e : paid.entrySet()) {
			months.put(obj("month", e.getKey(), "monthlypay", State.money(e.getValue())));
		}
		return obj("result", "1", "mon_pay", months);
	}

	/** userid, platenumber, year, month, startindex, partlength. */
	static Object month(Req r) throws JSONException {
		return page(r, mine(r, rec -> inMonth(r, rec)), "parkhistory");
	}

	/** userid, platenumber, year, month: deletes the month's records. */
	static Object deleteMonth(Req r) throws JSONException {
		List<JSONObject> mine = mine(r, rec -> inMonth(r, rec));
		if (mine == null || mine.isEmpty()) {
			return reply("0", "没有该月的停车记录");
		}
		r.st.records.removeAll(mine);
		return reply("1", "删除成功");
	}

	/** userid, platenumber, parkname (part of it, may be empty), begindate, enddate ("y-M-d"), paging. */
	static Object query(Req r) throws JSONException {
		long from = State.day(r.p("begindate")), to = State.day(r.p("enddate"));
		String name = r.p("parkname");
		return page(r, from < 0 || to < 0 ? null : mine(r, rec -> rec.optLong("intime") >= from
				&& rec.optLong("intime") < to + State.DAY && parkname(r, rec).contains(name)), "parkhistory");
	}

	/** userid, platenumber, startindex, partlength: the records paid by ETC. */
	static Object etc(Req r) throws JSONException {
		return page(r, mine(r, rec -> rec.optInt("paytype") == 1), "etchistory");
	}

	// ---- helpers

	/** The finished records of the user's own car that pass the test, newest first; null if the plate is not the user's. */
	private static List<JSONObject> mine(Req r, Predicate<JSONObject> keep) {
		JSONObject u = r.user();
		String plate = r.p("platenumber");
		if (u == null || plate.isEmpty() || !u.optJSONObject("car").optString("platenumber").equals(plate)) {
			return null;
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject rec : r.st.records(plate)) {
			if (keep.test(rec)) {
				list.add(rec);
			}
		}
		return list;
	}

	private static Object page(Req r, List<JSONObject> records, String key) throws JSONException {
		if (records == null) {
			return obj("result", "0", "total", 0, key, new JSONArray());
		}
		JSONArray items = new JSONArray();
		for (JSONObject rec : r.page(records, 5)) {
			long minutes = (rec.optLong("outtime") - rec.optLong("intime")) / State.MINUTE;
			items.put(obj("parkhistoryid", rec.optString("id"), "parkname", parkname(r, rec),
					"intime", State.dateTime(rec.optLong("intime")), "outtime", State.dateTime(rec.optLong("outtime")),
					"staytime", (minutes / 60 > 0 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟",
					"paymoney", State.money(fee(r, rec)), "paytype", rec.optInt("paytype")));
		}
		return obj("result", "1", "total", records.size(), key, items);
	}

	private static double fee(Req r, JSONObject rec) {
		long minutes = (rec.optLong("outtime") - rec.optLong("intime")) / State.MINUTE;
		return Math.max(1, (minutes + 59) / 60) * r.st.park(rec.optString("parkid")).optDouble("hourprice");
	}

	private static String parkname(Req r, JSONObject rec) {
		return r.st.park(rec.optString("parkid")).optString("parkname");
	}

	private static boolean inMonth(Req r, JSONObject rec) {
		return field(rec, Calendar.YEAR).equals(r.p("year"))
				&& field(rec, Calendar.MONTH).equals(String.valueOf(r.i("month", 0)));
	}

	/** The year, or the month (1-12), that the record began in. */
	private static String field(JSONObject rec, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(rec.optLong("intime"));
		return String.valueOf(c.get(field) + (field == Calendar.MONTH ? 1 : 0));
	}
}
