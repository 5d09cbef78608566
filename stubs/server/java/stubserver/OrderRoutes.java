// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;
import static stubserver.State.reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order paths: booking a space (paid from the wallet at once), product orders (made unpaid, then
 * paid from the wallet), listing, searching, deleting and refunds. Kinds: 1 off-peak, 2 lease,
 * 3 booking.
 */
final class OrderRoutes {
	private OrderRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/android/submitorder/", OrderRoutes::book);
		m.put("/android/submitproductorder/", OrderRoutes::submitProduct);
		m.put("/android/beforepay/", OrderRoutes::beforePay);
		m.put("/android/payproductorder/", OrderRoutes::payProduct);
		m.put("/android/deleteorder/", OrderRoutes::delete);
		m.put("/android/getuserorder/", OrderRoutes::userOrders);
		m.put("/android/queryorder/", OrderRoutes::query);
		m.put("/android/getmymonth/", OrderRoutes::myProducts);
		m.put("/android/returnbackfund/", OrderRoutes::refund);
		m.put("/android/lookreturnprocess/", OrderRoutes::refundProgress);
	}

	/**
	 * userid, orderid, parkid, productid (the park's booking product), platenumber, ...: holds a
	 * space and pays from the wallet; 2 no free space, 3 balance too low.
	 */
	static Object book(Req r) throws JSONException {
		JSONObject u = r.user(), product = r.st.product(r.p("productid"));
		if (u == null) {
			return reply("0", "用户不存在，请重新登录");
		}
		if (r.p("orderid").isEmpty() || r.st.order("orderid", r.p("orderid")) != null) {
			return reply("0", "订单号无效，请重新预定");
		}
		if (product == null || !product.optString("kind").equals("3")
				|| !product.optString("parkid").equals(r.p("parkid"))) {
			return reply("0", "该停车场尚未开通车位预定业务");
		}
		if (r.st.free(r.st.park(r.p("parkid"))) <= 0) {
			return reply("2", "该停车场暂无空闲车位");
		}
		if (u.optDouble("balance") < Double.parseDouble(product.optString("price"))) {
			return reply("3", "您的账户余额不足，请充值");
		}
		long now = State.now();
		JSONObject order = r.st.newOrder(u, product, r.p("orderid"), now, 2);
		if (!r.p("platenumber").isEmpty()) {
			order.put("platenumber", r.p("platenumber"));
		}
		r.st.orders.add(order);
		r.st.pay(u, order);
		return reply("1", "预定成功").put("useraccount", u.optDouble("balance"))
				.put("currenttime", State.dateTime(now)).put("orderid", order.optString("orderid"))
				.put("ordernum", order.optString("ordernum"));
	}

	/**
	 * userid, orderid, parkid, productname, producttype, productid, platenumber, ...: an unpaid
	 * order; 2 sold out, 3 no longer on sale, 7 no car plate, 4 an unpaid order of the product
	 * exists already (its orderid and ordernum are given).
	 */
	static Object submitProduct(Req r) throws JSONException {
		JSONObject u = r.user(), product = r.st.product(r.p("productid"));
		String plate = r.p("platenumber").isEmpty() && u != null
				? u.optJSONObject("car").optString("platenumber") : r.p("platenumber");
		JSONObject reply = obj("ordernum", "", "orderid", r.p("orderid"));
		if (u == null || product == null || !product.optString("kind").equals(r.p("productname"))
				|| !product.optString("parkid").equals(r.p("parkid"))) {
			return reply.put("result", "0").put("message", "产品不存在");
		}
		if (!r.st.current(product)) {
			return reply.put("result", "3").put("message", "该产品已停止销售");
		}
		if (r.st.sold(product) >= product.optInt("total")) {
			return reply.put("result", "2").put("message", "抱歉，本产品已经售完");
		}
		if (plate.isEmpty()) {
			return reply.put("result", "7").put("message", "请先完善您的车辆信息");
		}
		for (JSONObject o : r.st.orders) {
			if (o.optString("userid").equals(u.optString("userid"))
					&& o.optString("productid").equals(product.optString("productid")) && r.st.state(o) == 2) {
				return obj("result", "4", "message", "您已经提交了本产品的订单", "orderid", o.optString("orderid"),
						"ordernum", o.optString("ordernum"));
			}
		}
		if (r.p("orderid").isEmpty() || r.st.order("orderid", r.p("orderid")) != null) {
			return reply.put("result", "0").put("message", "订单号无效，请重新提交");
		}
		JSONObject order = r.st.newOrder(u, product, r.p("orderid"), State.now(), 2);
		order.put("platenumber", plate);
		r.st.orders.add(order);
		return obj("result", "1", "message", "订单已提交，请在24小时内支付", "orderid", order.optString("orderid"),
				"ordernum", order.optString("ordernum"));
	}

	/** orderuuid (the ordernum): 1 payable, 2 no such unpaid order, 3 expired or sold out. */
	static Object beforePay(Req r) throws JSONException {
		JSONObject o = r.st.order("ordernum", r.p("orderuuid"));
		if (o == null) {
			return reply("2", "订单不存在");
		}
		int state = r.st.state(o);
		if (state == 3) {
			return reply("3", "订单已过期，请重新下单");
		}
		if (state != 2) {
			return reply("2", "该订单已支付");
		}
		JSONObject product = r.st.product(o.optString("productid"));
		if (r.st.sold(product) >= product.optInt("total")) {
			return reply("3", "抱歉，本产品已经售完");
		}
		return reply("1", "请在订单过期前完成支付");
	}

	/**
	 * userid, orderid, paypasswd (MD5 hex): pays an unpaid product order from the wallet;
	 * 2 wrong or unset wallet password, 3 balance too low.
	 */
	static Object payProduct(Req r) throws JSONException {
		JSONObject u = r.user(), o = r.st.order("orderid", r.p("orderid"));
		if (u == null || o == null || !o.optString("userid").equals(u.optString("userid"))
				|| o.optString("kind").equals("3") || r.st.state(o) != 2) {
			return reply("0", "该订单不能支付");
		}
		if (u.optString("paypasswd").isEmpty()) {
			return reply("2", "您尚未设置钱包密码");
		}
		if (!u.optString("paypasswd").equalsIgnoreCase(r.p("paypasswd"))) {
			return reply("2", "钱包密码错误");
		}
		JSONObject product = r.st.product(o.optString("productid"));
		if (r.st.sold(product) >= product.optInt("total")) {
			return reply("0", "抱歉，本产品已经售完");
		}
		if (u.optDouble("balance") < Double.parseDouble(o.optString("price"))) {
			return reply("3", "您的账户余额不足，请充值");
		}
		r.st.pay(u, o);
		return reply("1", "支付成功").put("accountremain", u.optDouble("balance"))
				.put("currenttime", State.dateTime(o.optLong("paytime"))).put("ordernum", o.optString("ordernum"));
	}

	/** userid, orderid: removes the user's unpaid or expired order. */
	static Object delete(Req r) throws JSONException {
		JSONObject u = r.user(), o = r.st.order("orderid", r.p("orderid"));
		if (u == null || o == null || !o.optString("userid").equals(u.optString("userid")) || r.st.state(o) < 2
				|| r.st.state(o) > 3) {
			return reply("0", "该订单不能删除");
		}
		r.st.orders.remove(o);
		return reply("1", "删除成功");
	}

	/** userid, type (kind), startindex, partlength: the user's orders of that kind, newest first. */
	static Object userOrders(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return obj("result", "0", "total", 0, "orders", new JSONArray());
		}
		List<JSONObject> mine = orders(r, u, o -> o.optString("kind").equals(r.p("type")));
		return obj("result", "1", "total", mine.size(), "orders", items(r, r.page(mine, 10)));
	}

	/** userid, state, begindate, enddate ("y-M-d"), startindex, partlength: orders made in the range. */
	static Object query(Req r) throws JSONException {
		JSONObject u = r.user();
		long from = State.day(r.p("begindate")), to = State.day(r.p("enddate"));
		String now = State.dateTime(State.now());
		if (u == null || from < 0 || to < 0) {
			return obj("result", "0", "total", 0, "orders", new JSONArray(), "currenttime", now);
		}
		List<JSONObject> found = orders(r, u, o -> r.st.state(o) == r.i("state", 0)
				&& o.optLong("ordertime") >= from && o.optLong("ordertime") < to + State.DAY);
		return obj("result", "1", "total", found.size(), "orders", items(r, r.page(found, 10)), "currenttime", now);
	}

	/** userid, startindex, partlength: the user's off-peak and lease products (orders of kinds 1, 2). */
	static Object myProducts(Req r) throws JSONException {
		JSONObject u = r.user();
		String now = State.dateTime(State.now());
		if (u == null) {
			return obj("result", "0", "total", 0, "monthproducts", new JSONArray(), "currenttime", now);
		}
		List<JSONObject> mine = orders(r, u, o -> !o.optString("kind").equals("3"));
		return obj("result", "1", "total", mine.size(), "monthproducts", items(r, r.page(mine, 10)),
				"currenttime", now);
	}

	/** userid, orderuuid: applies for the refund of a paid product whose term has not begun. */
	static Object refund(Req r) throws JSONException {
		JSONObject u = r.user(), o = r.st.order("ordernum", r.p("orderuuid"));
		if (u == null || o == null || !o.optString("userid").equals(u.optString("userid"))) {
			return reply("0", "订单不存在");
		}
		JSONObject product = r.st.product(o.optString("productid"));
		if (o.optString("kind").equals("3") || r.st.state(o) != 1
				|| product.optString("begindate").compareTo(State.date(State.now())) <= 0) {
			return reply("2", "该订单不能退款");
		}
		o.put("state", 4);
		o.put("refundapplied", State.now());
		return reply("1", "退款申请已受理");
	}

	/** userid, orderuuid: state 1 accepted (applytime) or 2 paid back (refundsuccess). */
	static Object refundProgress(Req r) throws JSONException {
		JSONObject u = r.user(), o = r.st.order("ordernum", r.p("orderuuid"));
		if (u == null || o == null || !o.optString("userid").equals(u.optString("userid")) || r.st.state(o) < 4) {
			return reply("0", "没有该订单的退款记录");
		}
		boolean done = r.st.state(o) == 5;
		return obj("result", "1", "state", done ? "2" : "1", "applytime", State.dateTime(o.optLong("refundapplied")),
				"refundsuccess", done ? State.dateTime(o.optLong("refunded")) : "");
	}

	// ---- helpers

	private static List<JSONObject> orders(Req r, JSONObject u, Predicate<JSONObject> keep) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : r.st.orders) {
			if (o.optString("userid").equals(u.optString("userid")) && keep.test(o)) {
				list.add(o);
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("ordertime"), a.optLong("ordertime")));
		return list;
	}

	/** Orders as the lists read them; a booking's term is its hold on the day it was made. */
	private static JSONArray items(Req r, List<JSONObject> orders) throws JSONException {
		JSONArray items = new JSONArray();
		String now = State.dateTime(State.now());
		for (JSONObject o : orders) {
			JSONObject product = r.st.product(o.optString("productid"));
			boolean booking = o.optString("kind").equals("3");
			long time = o.optLong("ordertime");
			items.put(obj("orderid", o.optString("orderid"), "ordernum", o.optString("ordernum"),
					"parkid", o.optString("parkid"), "parkname", r.st.park(o.optString("parkid")).optString("parkname"),
					"productname", o.optString("kind"), "producttype", o.optString("producttype"),
					"price", o.optString("price"), "platenumber", o.optString("platenumber"),
					"ordertime", State.dateTime(time), "paytime", State.dateTime(o.optLong("paytime")),
					"begindate", booking ? State.date(time) : product.optString("begindate"),
					"enddate", booking ? State.date(o.optLong("holdend")) : product.optString("enddate"),
					"begintime", booking ? State.clock(time) : product.optString("begintime"),
					"endtime", booking ? State.clock(o.optLong("holdend")) : product.optString("endtime"),
					"state", r.st.state(o), "currenttime", now));
		}
		return items;
	}
}
