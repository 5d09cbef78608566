// Part of the server replacement, the stand-in for the app's backend (which cannot be had); see StubServer.
package stubserver;

import static stubserver.State.obj;
import static stubserver.State.reply;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Account paths: register, login, password and profile changes, the car, ETC and the wallet's history. */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(Map<String, StubServer.Route> m) {
		m.put("/android/register/", AccountRoutes::register);
		m.put("/android/login/", AccountRoutes::login);
		m.put("/android/checkphoneoremail/", AccountRoutes::checkPhoneOrEmail);
		m.put("/android/sendcodebyemail/", AccountRoutes::sendCodeByEmail);
		m.put("/android/findbackpasswd/", r -> setPassword(r, "密码已重置，请用新密码登录"));
		m.put("/android/changepasswd/", r -> setPassword(r, "密码修改成功，请重新登录"));
		m.put("/android/changephonenumber/", AccountRoutes::changePhone);
		m.put("/android/saveuserinfo/", AccountRoutes::saveUserInfo);
		m.put("/android/setpaypasswd/", AccountRoutes::setPayPassword);
		m.put("/android/setetcsms/", AccountRoutes::setEtcSms);
		m.put("/android/userfeedback/", AccountRoutes::feedback);
		m.put("/android/submitmistake/", AccountRoutes::feedback);
		m.put("/android/setusercarinfo/", AccountRoutes::setCar);
		m.put("/android/getmycarlocation/", AccountRoutes::carLocation);
		m.put("/android/openetc/", AccountRoutes::openEtc);
		m.put("/android/closeetc/", AccountRoutes::closeEtc);
		m.put("/android/getaccounthistory/", AccountRoutes::accountHistory);
	}

	/** username, password (MD5 hex as the app sends it), phone: 2 name taken, 3 phone taken. */
	static Object register(Req r) throws JSONException {
		String name = r.p("username"), password = r.p("password"), phone = r.p("phone");
		if (name.isEmpty() || password.isEmpty() || phone.isEmpty()) {
			return reply("0", "注册信息不完整");
		}
		if (r.st.userBy("username", name) != null) {
			return reply("2", "用户名已被注册");
		}
		if (r.st.userBy("phone", phone) != null) {
			return reply("3", "手机号已被注册");
		}
		int id = 0;
		for (JSONObject u : r.st.users) {
			id = Math.max(id, Integer.parseInt(u.optString("userid")));
		}
		JSONObject car = obj("platenumber", "", "mastername", "", "eleccard", "", "cardate", "", "platecolor", "",
				"carcolor", "", "etcstate", "0", "cartype", "", "brand", "");
		JSONObject user = obj("userid", String.valueOf(id + 1), "username", name, "password", password,
				"paypasswd", "", "name", "", "phone", phone, "email", "", "idcard", "", "address", "", "note", "",
				"isacceptsms", "1", "balance", 0.0, "car", car, "favourites", new JSONArray(), "history", new JSONArray());
		r.st.users.add(user);
		return reply("1", "注册成功").put("userid", user.optString("userid"));
	}

	/** username, password: 2 no such user, 3 wrong password; on success the profile, car and balance. */
	static Object login(Req r) throws JSONException {
		if (r.p("username").isEmpty() || r.p("password").isEmpty()) {
			return reply("0", "用户名或密码为空");
		}
		JSONObject u = r.st.userBy("username", r.p("username"));
		if (u == null) {
			return reply("2", "用户名不存在");
		}
		if (!u.optString("password").equalsIgnoreCase(r.p("password"))) {
			return reply("3", "密码错误");
		}
		r.login(u);
		JSONObject car = u.optJSONObject("car");
		return obj("result", "1", "message", "登录成功", "userid", u.optString("userid"), "name", u.optString("name"),
				"note", u.optString("note"), "phonenumber", u.optString("phone"), "identifycard", u.optString("idcard"),
				"email", u.optString("email"), "address", u.optString("address"),
				"isacceptsms", u.optString("isacceptsms"), "paypasswd", u.optString("paypasswd"),
				"accountremain", u.optDouble("balance"), "platenumber", car.optString("platenumber"),
				"mastername", car.optString("mastername"), "eleccard", car.optString("eleccard"),
				"cardate", car.optString("cardate"), "platecolor", car.optString("platecolor"),
				"carcolor", car.optString("carcolor"), "etcstate", car.optString("etcstate"),
				"cartype", car.optString("cartype"), "brand", car.optString("brand"));
	}

	/** phone or email: 2 when no user has it, else 1 with the userid. */
	static Object checkPhoneOrEmail(Req r) throws JSONException {
		boolean byPhone = !r.p("phone").isEmpty();
		if (!byPhone && r.p("email").isEmpty()) {
			return reply("0", "请输入手机号或邮箱");
		}
		JSONObject u = byPhone ? r.st.userBy("phone", r.p("phone")) : r.st.userBy("email", r.p("email"));
		if (u == null) {
			return reply("2", byPhone ? "该手机号尚未注册" : "该邮箱尚未绑定用户");
		}
		return reply("1", "验证成功").put("userid", u.optString("userid"));
	}

	/** email, code: 100 when the code is mailed to a user's address, 101 when no user has it, -1 otherwise. */
	static Object sendCodeByEmail(Req r) throws JSONException {
		if (r.p("email").isEmpty() || !r.p("code").matches("\\d{4,8}")) {
			return -1;
		}
		if (r.st.userBy("email", r.p("email")) == null) {
			return 101;
		}
		r.st.mails.add(obj("to", r.p("email"), "code", r.p("code"), "time", State.now()));
		return 100;
	}

	/** userid, newpassword (MD5 hex). */
	static Object setPassword(Req r, String done) throws JSONException {
		JSONObject u = r.user();
		if (u == null || r.p("newpassword").isEmpty()) {
			return reply("0", "修改失败，用户不存在");
		}
		u.put("password", r.p("newpassword"));
		return reply("1", done);
	}

	/** username, newphone: 2 when another user has the number. */
	static Object changePhone(Req r) throws JSONException {
		JSONObject u = r.st.userBy("username", r.p("username"));
		String phone = r.p("newphone");
		if (u == null || phone.isEmpty()) {
			return reply("0", "修改失败，用户不存在");
		}
		JSONObject other = r.st.userBy("phone", phone);
		if (other != null && other != u) {
			return reply("2", "该手机号已被其他用户绑定");
		}
		u.put("phone", phone);
		return reply("1", "手机号修改成功");
	}

	/** username, name, email, card, address, note, phone. */
	static Object saveUserInfo(Req r) throws JSONException {
		JSONObject u = r.st.userBy("username", r.p("username"));
		if (u == null) {
			return reply("0", "保存失败，用户不存在");
		}
		u.put("name", r.p("name")).put("email", r.p("email")).put("idcard", r.p("card"))
				.put("address", r.p("address")).put("note", r.p("note")).put("phone", r.p("phone"));
		return reply("1", "个人信息已保存");
	}

	/** paypassword (MD5 hex), for the user of the session. */
	static Object setPayPassword(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return reply("0", "请先登录");
		}
		if (r.p("paypassword").isEmpty()) {
			return reply("0", "钱包密码不能为空");
		}
		u.put("paypasswd", r.p("paypassword"));
		return reply("1", "钱包密码设置成功");
	}

	/** userid, isacceptsms ("0" or "1"). */
	static Object setEtcSms(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null || !r.p("isacceptsms").matches("[01]")) {
			return reply("0", "设置失败");
		}
		u.put("isacceptsms", r.p("isacceptsms"));
		return reply("1", "设置成功");
	}

	/** userid, content (and platenumber for a reported car location): kept with the user's id. */
	static Object feedback(Req r) throws JSONException {
		if (r.p("content").isEmpty()) {
			return reply("0", "内容不能为空");
		}
		r.st.feedback.add(obj("userid", r.p("userid"), "platenumber", r.p("platenumber"),
				"content", r.p("content"), "time", State.now()));
		return reply("1", "提交成功，感谢您的反馈");
	}

	/** userid, platenumber, name, carcolor, brand: 2 when another user's car has the plate. */
	static Object setCar(Req r) throws JSONException {
		JSONObject u = r.user();
		String plate = r.p("platenumber");
		if (u == null || plate.isEmpty()) {
			return reply("0", "保存失败，车牌号为空");
		}
		if (plateOwner(r, plate, u) != null) {
			return reply("2", "该车牌已被其他用户绑定");
		}
		u.optJSONObject("car").put("platenumber", plate).put("mastername", r.p("name"))
				.put("carcolor", r.p("carcolor")).put("brand", r.p("brand"));
		return reply("1", "车辆信息已保存");
	}

	/** platenumber: the networked park where the car is parked now (1), or 2 when it is in none. */
	static Object carLocation(Req r) throws JSONException {
		if (r.p("platenumber").isEmpty()) {
			return reply("0", "车牌号为空");
		}
		for (JSONObject rec : r.st.records) {
			JSONObject park = r.st.park(rec.optString("parkid"));
			if (rec.optString("plate").equals(r.p("platenumber")) && rec.optLong("outtime") == 0
					&& park.optInt("isjoin") == 1) {
				return reply("1", "查询成功").put("parkname", park.optString("parkname"));
			}
		}
		return reply("2", "您的车当前不在联网停车场");
	}

	/** userid, platenumber, cardid (optional): 2 when the card, 3 when the plate is bound by another user. */
	static Object openEtc(Req r) throws JSONException {
		JSONObject u = r.user();
		String plate = r.p("platenumber"), card = r.p("cardid");
		if (u == null || plate.isEmpty()) {
			return reply("0", "开通失败");
		}
		for (JSONObject other : r.st.users) {
			if (other != u && !card.isEmpty() && other.optJSONObject("car").optString("eleccard").equals(card)) {
				return reply("2", "此号码已经被注册");
			}
		}
		if (plateOwner(r, plate, u) != null) {
			return reply("3", "此车牌已经被注册");
		}
		JSONObject car = u.optJSONObject("car");
		car.put("platenumber", plate).put("etcstate", "1");
		if (!card.isEmpty()) {
			car.put("eleccard", card);
		}
		return reply("1", "开通成功");
	}

	/** userid: unbinds the user's card and stops ETC. */
	static Object closeEtc(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null || !u.optJSONObject("car").optString("etcstate").equals("1")) {
			return reply("0", "停用失败，ETC未开通");
		}
		u.optJSONObject("car").put("etcstate", "0").put("eleccard", "");
		return reply("1", "ETC已停用");
	}

	/** userid, startindex, partlength: the wallet's entries, newest first, and the balance. */
	static Object accountHistory(Req r) throws JSONException {
		JSONObject u = r.user();
		if (u == null) {
			return reply("0", "用户不存在");
		}
		List<JSONObject> history = State.list(u.optJSONArray("history"));
		history.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		JSONArray items = new JSONArray();
		for (JSONObject h : r.page(history, 5)) {
			items.put(obj("date", State.dateTime(h.optLong("time")), "state", h.optString("state"),
					"money", h.optString("money"), "paystyle", h.optString("paystyle"), "type", h.optString("type")));
		}
		return reply("1", "").put("total", history.size()).put("currentmoney", u.optDouble("balance"))
				.put("accounthistory", items);
	}

	/** Another user whose car has this plate, or null. */
	private static JSONObject plateOwner(Req r, String plate, JSONObject me) {
		for (JSONObject other : r.st.users) {
			if (other != me && other.optJSONObject("car").optString("platenumber").equalsIgnoreCase(plate)) {
				return other;
			}
		}
		return null;
	}
}
