// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content paths: headlines, banner adverts, activities, agreements, traffic restrictions, the app
 * version, the bank's return address, and the static pages and pictures that these link to.
 */
final class MoreRoutes {
	private MoreRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/get_top_json/", r -> links(r, "top", "top_data"));
		m.put("/get_advise_json/", r -> links(r, "adverts", "ad_data"));
		m.put("/get_deal_json_item/", MoreRoutes::deals);
		m.put("/get_activity_json/", MoreRoutes::activities);
		m.put("/get_activity_json_item/", MoreRoutes::activityItems);
		m.put("/get_limit_rule/", MoreRoutes::limits);
		m.put("/get_update_version/", MoreRoutes::version);
		m.put("/get_itravel/", MoreRoutes::bankReturn);
	}

	/** Items {img, pCreate, htmlURL} of a content list. */
	static Object links(Req r, String list, String key) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject t : State.list(r.st.data.optJSONArray(list))) {
			items.put(obj("img", t.optString("img"), "pCreate", t.optString("pCreate"), "htmlURL", t.optString("htmlURL")));
		}
		return obj("result", "1", key, items);
	}

	static Object deals(Req r) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject d : State.list(r.st.data.optJSONArray("deals"))) {
			items.put(obj("pname", d.optString("pname"), "htmlURL", d.optString("htmlURL")));
		}
		return obj("result", "1", "deal_data", items);
	}

	static Object activities(Req r) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject a : State.list(r.st.data.optJSONArray("activities"))) {
			items.put(obj("id", a.optInt("id"), "pname", a.optString("pname"), "img", a.optString("img")));
		}
		return obj("result", "1", "aty_model_data", items);
	}

	/** id, startindex, partlength: the activity's items, newest first. */
	static Object activityItems(Req r) throws JSONException {
		JSONObject a = State.find(State.list(r.st.data.optJSONArray("activities")), "id", r.p("id"));
		if (a == null) {
			return obj("result", "0", "total", 0, "activity_item_data", new JSONArray());
		}
		List<JSONObject> all = State.list(a.optJSONArray("items"));
		all.sort((x, y) -> y.optString("pdatetime").compareTo(x.optString("pdatetime")));
		JSONArray items = new JSONArray();
		for (JSONObject t : r.page(all, 5)) {
			items.put(obj("pname", t.optString("pname"), "pdatetime", t.optString("pdatetime"), "img", t.optString("img"),
					"pCreate", t.optString("pCreate"), "htmlURL", t.optString("htmlURL")));
		}
		return obj("result", "1", "total", all.size(), "activity_item_data", items);
	}

	/** The plate-number restrictions of today and the six days after it. */
	static Object limits(Req r) throws JSONException {
		JSONObject limits = r.st.data.optJSONObject("limits");
		JSONArray days = new JSONArray();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			JSONObject temp = State.find(State.list(limits.optJSONArray("temp")), "day", String.valueOf(i));
			days.put(obj("date", State.date(c.getTimeInMillis()),
					"rule", limits.optJSONArray("rules").optString(c.get(Calendar.DAY_OF_WEEK) - 1),
					"area_range", limits.optString("area_range"), "time_range", limits.optString("time_range"),
					"temp_limit", temp == null ? "" : temp.optString("text")));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return obj("result", "1", "limit_rule", days);
	}

	/** version_num: 1 with the download address when the current version is newer. */
	static Object version(Req r) throws JSONException {
		JSONObject v = r.st.data.optJSONObject("version");
		boolean newer = compare(v.optString("version"), r.p("version_num")) > 0;
		return obj("result", newer ? "1" : "0", "version", v.optString("version"),
				"update_url", newer ? v.optString("update_url") : "");
	}

	/** The bank's return to the shop (out_trade_no): tells whether the order is paid; it pays nothing. */
	static Object bankReturn(Req r) throws JSONException {
		JSONObject o = r.st.order("orderid", r.p("out_trade_no"));
		boolean paid = o != null && r.st.state(o) == 1;
		return obj("result", paid ? "1" : "0", "out_trade_no", r.p("out_trade_no"), "state", o == null ? 0 : r.st.state(o),
				"message", o == null ? "订单不存在" : paid ? "订单已支付" : "订单未支付");
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A page (from the data's pages or a content item's text) or a picture under static/. */
	static void serveStatic(State st, HttpExchange ex, String path) throws IOException {
		if (path.endsWith(".png")) {
			StubServer.send(ex, 200, "image/png", picture(path), null);
			return;
		}
		JSONObject page = st.data.optJSONObject("pages").optJSONObject(path);
		for (String list : new String[] { "top", "adverts", "activities" }) {
			for (JSONObject t : State.list(st.data.optJSONArray(list))) {
				for (JSONObject item : State.list(t.optJSONArray("items"))) {
					page = path.equals(local(item.optString("htmlURL"))) ? item : page;
				}
				page = path.equals(local(t.optString("htmlURL"))) ? t : page;
			}
		}
		if (page == null) {
			StubServer.send(ex, 404, "text/plain; charset=UTF-8", "no such page: " + path, null);
			return;
		}
		String title = escape(page.optString("title", page.optString("pname")));
		StubServer.send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + escape(page.optString("text")).replace("\n", "</p><p>") + "</p></body></html>",
				null);
	}

	/** A banner picture: a gradient in a colour taken from the path. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		g.setPaint(new GradientPaint(0, 0, color, 480, 240, color.darker()));
		g.fillRect(0, 0, 480, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The path of a link: relative links as they are, absolute ones without scheme and host. */
	private static String local(String url) {
		return url.replaceFirst("^https?://[^/]+/", "");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
