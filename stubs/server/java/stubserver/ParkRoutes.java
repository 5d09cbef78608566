// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;
import static stubserver.State.reply;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Park paths: regions, nearby/keyword/shake searches, the park detail, favourites and products. */
final class ParkRoutes {
	/** How far a shake looks, and how many parks it gives at most. */
	static final double SHAKE_RADIUS = 5000;
	static final int SHAKE_COUNT = 5;
	/** Parks this close to a park are listed as its neighbours. */
	static final double ROUND_RADIUS = 1500;

	private ParkRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/android/getdiscirinfo/", ParkRoutes::regions);
		m.put("/android/getpark/", ParkRoutes::inRadius);
		m.put("/android/homequerypark/", ParkRoutes::byKeyword);
		m.put("/android/getshakepark/", ParkRoutes::shake);
		m.put("/android/getjoinparkinfo/", ParkRoutes::list);
		m.put("/android/getparkallinfo/", ParkRoutes::detail);
		m.put("/android/storepark/", ParkRoutes::store);
		m.put("/android/deletestorepark/", ParkRoutes::unstore);
		m.put("/android/clearstorepark/", ParkRoutes::clearStore);
		m.put("/android/getstorepark/", ParkRoutes::stored);
		m.put("/android/getallparkname/", ParkRoutes::names);
		m.put("/android/getallproduct/", ParkRoutes::products);
		m.put("/android/getpartproduct/", ParkRoutes::parkProducts);
	}

	/** The districts (the first is the city) and their trade circles. */
	static Object regions(Req r) throws JSONException {
		JSONArray districts = new JSONArray(), circles = new JSONArray();
		for (JSONObject d : State.list(r.st.data.optJSONArray("regions"))) {
			districts.put(obj("dic_name", d.optString("dic_name"), "dic_code", d.optString("dic_code")));
			for (JSONObject c : State.list(d.optJSONArray("circles"))) {
				circles.put(obj("circle_id", c.optString("circle_id"), "district_num", d.optString("dic_code"),
						"circle_name", c.optString("circle_name")));
			}
		}
		return obj("result", "1", "districts", districts, "circles", circles);
	}

	/** longitude, latitude, radius (m): the parks within the radius, nearest first. */
	static Object inRadius(Req r) throws JSONException {
		double lat = r.d("latitude"), lng = r.d("longitude"), radius = r.d("radius");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return obj("result", "0", "parksinfo", new JSONArray());
		}
		double limit = Double.isNaN(radius) || radius <= 0 ? 5000 : radius;
		JSONArray parks = new JSONArray();
		for (JSONObject p : near(r, lat, lng, p -> dist(p, lat, lng) <= limit)) {
			parks.put(brief(r, p, lat, lng));
		}
		return obj("result", "1", "parksinfo", parks);
	}

	/** keyword, longitude, latitude: the parks whose name or address holds the keyword, nearest first. */
	static Object byKeyword(Req r) throws JSONException {
		double lat = r.d("latitude"), lng = r.d("longitude");
		String keyword = r.p("keyword").toLowerCase();
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return obj("result", 0, "querypark", new JSONArray());
		}
		JSONArray parks = new JSONArray();
		for (JSONObject p : near(r, lat, lng, p -> p.optString("parkname").toLowerCase().contains(keyword)
				|| p.optString("address").toLowerCase().contains(keyword))) {
			parks.put(brief(r, p, lat, lng));
		}
		return obj("result", 1, "querypark", parks);
	}

	/** latitude, longitude: the nearest networked parks with free spaces; 2 when none nearby has one. */
	static Object shake(Req r) throws JSONException {
		double lat = r.d("latitude"), lng = r.d("longitude");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return obj("result", "0", "parknum", "0", "parklist", new JSONArray());
		}
		List<JSONObject> nearby = near(r, lat, lng, p -> p.optInt("isjoin") == 1 && dist(p, lat, lng) <= SHAKE_RADIUS);
		JSONArray parks = new JSONArray();
		for (JSONObject p : nearby) {
			if (r.st.free(p) > 0 && parks.length() < SHAKE_COUNT) {
				parks.put(obj("parkid", p.optString("parkid"), "parkname", p.optString("parkname"),
						"address", p.optString("address"), "latitude", p.optDouble("latitude"),
						"longitude", p.optDouble("longitude"), "remianspace", r.st.free(p),
						"distance", dist(p, lat, lng), "isjoin", 1));
			}
		}
		String result = !nearby.isEmpty() && parks.length() == 0 ? "2" : "1";
		return obj("result", result, "parknum", String.valueOf(parks.length()), "parklist", parks);
	}

	/**
	 * latitude, longitude, isjoin (1 networked, 2 not); with regionnum, circlenum and isall (1 the
	 * whole district, 0 one trade circle) all parks of the area, else a page (startindex,
	 * partlength) of all parks; nearest first.
	 */
	static Object list(Req r) throws JSONException {
		double lat = r.d("latitude"), lng = r.d("longitude");
		String join = r.p("isjoin");
		boolean byArea = !r.p("regionnum").isEmpty();
		List<JSONObject> parks = near(r, lat, lng, p -> (!join.equals("1") || p.optInt("isjoin") == 1)
				&& (!join.equals("2") || p.optInt("isjoin") != 1)
				&& (!byArea || inArea(r, p, r.p("regionnum"), r.p("circlenum"), r.p("isall"))));
		JSONArray items = new JSONArray();
		for (JSONObject p : byArea ? parks : r.page(parks, 10)) {
			items.put(obj("parkid", p.optString("parkid"), "parkname", p.optString("parkname"),
					"longitude", p.optDouble("longitude"), "latitude", p.optDouble("latitude"),
					"totalspace", p.optInt("total"), "remainspace", r.st.free(p),
					"classification", p.optString("classification"), "parktype", p.optString("parktype"),
					"region", name(r, p.optString("region"), "dic_code", "dic_name"),
					"tradecircle", name(r, p.optString("circle"), "circle_id", "circle_name"),
					"distance", Double.isNaN(lat) ? -1 : dist(p, lat, lng), "isjoin", p.optInt("isjoin"),
					"parkaddress", p.optString("address"), "parkimageurl", p.optString("image")));
		}
		return obj("result", "1", "total", parks.size(), "parksinfo", items);
	}

	/** parkid: the park with its products, its neighbours and whether the session's user keeps it. */
	static Object detail(Req r) throws JSONException {
		JSONObject p = r.st.park(r.p("parkid"));
		if (p == null) {
			return reply("0", "停车场不存在");
		}
		JSONArray cross = new JSONArray(), rents = new JSONArray(), round = new JSONArray();
		for (JSONObject pr : r.st.products) {
			if (pr.optString("parkid").equals(p.optString("parkid")) && !pr.optString("kind").equals("3")
					&& r.st.current(pr)) {
				boolean isCross = pr.optString("kind").equals("1");
				(isCross ? cross : rents).put(obj("productid", pr.optString("productid"),
						"p_name", isCross ? "错时停车" : "车位租赁", "p_type", pr.optString("type"),
						"p_price", pr.optString("price"), "begin_date", pr.optString("begindate"),
						"end_date", pr.optString("enddate"), "begin_time", pr.optString("begintime"),
						"end_time", pr.optString("endtime"), "total_num", pr.optInt("total"),
						"pay_num", r.st.sold(pr)));
			}
		}
		double lat = p.optDouble("latitude"), lng = p.optDouble("longitude");
		for (JSONObject n : near(r, lat, lng, n -> n != p && dist(n, lat, lng) <= ROUND_RADIUS)) {
			round.put(obj("r_parkid", n.optString("parkid"), "r_park_name", n.optString("parkname"),
					"r_remain_space", r.st.free(n)));
		}
		JSONObject u = r.user(), b = r.st.booking(p.optString("parkid"));
		boolean stored = u != null && favourites(u).contains(p.optString("parkid"));
		return obj("result", "1", "park_name", p.optString("parkname"), "park_address", p.optString("address"),
				"description", p.optString("description"),
				"downloadurl", r.st.data.optJSONObject("version").optString("update_url"),
				"totalspace", p.optInt("total"), "remainspace", r.st.free(p),
				"park_classification", p.optString("classification"), "park_type", p.optString("parktype"),
				"reservationid", b == null ? "" : b.optString("productid"),
				"maxremaintime", b == null ? "" : b.optString("maxremaintime"),
				"price", b == null ? "" : b.optString("price"), "phone", p.optString("phone"),
				"chargedescribe", p.optString("chargedescribe"), "longitude", lng, "latitude", lat,
				"imageurl", p.optString("image"), "opentime", p.optString("opentime"),
				"isstore", stored ? 1 : 0, "isjoin", p.optInt("isjoin"),
				"crossnum", cross.length() > 0 ? 1 : 0, "parkcross", cross,
				"rentnum", rents.length() > 0 ? 1 : 0, "parkrents", rents,
				"roundparknum", round.length() > 0 ? 1 : 0, "roundparks", round);
	}

	/** username, password (MD5 hex), parkid: 1 kept, 2 kept already. */
	static Object store(Req r) throws JSONException {
		JSONObject u = r.st.userBy("username", r.p("username"));
		if (u == null || !u.optString("password").equalsIgnoreCase(r.p("password"))) {
			return reply("0", "用户验证失败，请重新登录");
		}
		if (r.st.park(r.p("parkid")) == null) {
			return reply("0", "停车场不存在");
		}
		List<String> kept = favourites(u);
		if (kept.contains(r.p("parkid"))) {
			return reply("2", "您已经收藏过该停车场");
		}
		u.optJSONArray("favourites").put(r.p("parkid"));
		return reply("1", "收藏成功");
	}

	/** parkids ("id1,id2,"), for the session's user: 2 when removed. */
	static Object unstore(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return reply("0", "请先登录");
		}
		List<String> kept = favourites(u);
		boolean removed = false;
		for (String id : r.p("parkids").split(",")) {
			removed |= kept.remove(id.trim());
		}
		if (!removed) {
			return reply("0", "没有找到要删除的收藏");
		}
		u.put("favourites", State.array(kept));
		return reply("2", "删除收藏成功");
	}

	/** Removes all of the session user's favourites. */
	static Object clearStore(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return reply("0", "请先登录");
		}
		u.put("favourites", new JSONArray());
		return reply("1", "收藏已清空");
	}

	/** The session user's favourite parks (remain_space -1 for a park that is not networked). */
	static Object stored(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return reply("0", "请先登录");
		}
		JSONArray items = new JSONArray();
		for (String id : favourites(u)) {
			JSONObject p = r.st.park(id);
			items.put(obj("parkid", id, "parkname", p.optString("parkname"), "parkaddress", p.optString("address"),
					"remain_space", p.optInt("isjoin") == 1 ? r.st.free(p) : -1, "total_space", p.optInt("total")));
		}
		return reply("1", "").put("storeinfo", items);
	}

	static Object names(Req r) throws JSONException {
		JSONArray names = new JSONArray();
		for (JSONObject p : r.st.parks) {
			names.put(obj("pname", p.optString("parkname")));
		}
		return obj("result", "1", "parknames", names);
	}

	/**
	 * productname (1 off-peak, 2 lease), producttype, isall with disnum (district) or circlenum,
	 * startindex, partlength: one row per park and card type on sale.
	 */
	static Object products(Req r) throws JSONException {
		Set<String> rows = new LinkedHashSet<>();
		for (JSONObject pr : r.st.products) {
			JSONObject p = r.st.park(pr.optString("parkid"));
			if (pr.optString("kind").equals(r.p("productname")) && r.st.current(pr)
					&& (r.p("producttype").isEmpty() || r.p("producttype").equals(pr.optString("type")))
					&& inArea(r, p, r.p("disnum"), r.p("circlenum"), r.p("isall"))) {
				rows.add(p.optString("parkid") + "," + pr.optString("type"));
			}
		}
		JSONArray items = new JSONArray();
		for (String row : r.page(new ArrayList<>(rows), 10)) {
			String[] f = row.split(",");
			items.put(obj("parkid", f[0], "parkname", r.st.park(f[0]).optString("parkname"),
					"productname", r.p("productname"), "producttype", f[1]));
		}
		return obj("result", "1", "total", rows.size(), "productlist", items);
	}

	/** parkid, productname, producttype: the park's products of that kind and card type. */
	static Object parkProducts(Req r) throws JSONException {
		JSONObject p = r.st.park(r.p("parkid"));
		JSONArray items = new JSONArray();
		if (p == null) {
			return obj("result", "0", "parkaddress", "", "productlist", items);
		}
		for (JSONObject pr : r.st.products) {
			if (pr.optString("parkid").equals(r.p("parkid")) && pr.optString("kind").equals(r.p("productname"))
					&& pr.optString("type").equals(r.p("producttype")) && r.st.current(pr)) {
				items.put(obj("productid", pr.optString("productid"), "price", pr.optString("price"),
						"begindate", pr.optString("begindate"), "enddate", pr.optString("enddate"),
						"begintime", pr.optString("begintime"), "endtime", pr.optString("endtime"),
						"totalnum", pr.optInt("total"), "paynum", r.st.sold(pr)));
			}
		}
		return obj("result", "1", "parkaddress", p.optString("address"), "productlist", items);
	}

	// ---- helpers

	/** A park on the map or in the keyword search (the two callers spell the address key differently). */
	private static JSONObject brief(Req r, JSONObject p, double lat, double lng) throws JSONException {
		JSONObject b = r.st.booking(p.optString("parkid"));
		return obj("parkid", p.optString("parkid"), "parkname", p.optString("parkname"),
				"longitude", p.optDouble("longitude"), "latitude", p.optDouble("latitude"),
				"total_space", p.optInt("total"), "remain_space", r.st.free(p), "isjoin", p.optInt("isjoin"),
				"distance", dist(p, lat, lng), "address", p.optString("address"), "parkaddress", p.optString("address"),
				"classification", p.optString("classification"), "parktype", p.optString("parktype"),
				"parkimageurl", p.optString("image"), "price", b == null ? "" : b.optString("price"),
				"maxremaintime", b == null ? "" : b.optString("maxremaintime"),
				"reservationid", b == null ? "" : b.optString("productid"));
	}

	/** The parks that pass the test, nearest to (lat, lng) first (in data order without a point). */
	private static List<JSONObject> near(Req r, double lat, double lng, Predicate<JSONObject> keep) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : r.st.parks) {
			if (keep.test(p)) {
				list.add(p);
			}
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			list.sort((a, b) -> Double.compare(dist(a, lat, lng), dist(b, lat, lng)));
		}
		return list;
	}

	private static double dist(JSONObject p, double lat, double lng) {
		return State.distance(lat, lng, p.optDouble("latitude"), p.optDouble("longitude"));
	}

	/** isall "0": the park is in trade circle circle; else in district region (the city holds all). */
	private static boolean inArea(Req r, JSONObject p, String region, String circle, String isall) {
		if (isall.equals("0")) {
			return p.optString("circle").equals(circle);
		}
		JSONArray regions = r.st.data.optJSONArray("regions");
		return region.isEmpty() || region.equals(regions.optJSONObject(0).optString("dic_code"))
				|| p.optString("region").equals(region);
	}

	/** The name of a district or trade circle by its code. */
	private static String name(Req r, String code, String key, String nameKey) {
		for (JSONObject d : State.list(r.st.data.optJSONArray("regions"))) {
			if (d.optString(key).equals(code)) {
				return d.optString(nameKey);
			}
			JSONObject c = State.find(State.list(d.optJSONArray("circles")), key, code);
			if (c != null) {
				return c.optString(nameKey);
			}
		}
		return "";
	}

	static List<String> favourites(JSONObject user) {
		List<String> ids = new ArrayList<>();
		JSONArray kept = user.optJSONArray("favourites");
		for (int i = 0; i < kept.length(); i++) {
			ids.add(kept.optString(i));
		}
		return ids;
	}
}
