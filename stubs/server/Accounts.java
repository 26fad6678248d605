/* Part of the stand-in for the app's backend (stubs/server): users, login, profile, SMS codes, payout accounts, app system info. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class Accounts {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("user/userLogin", Accounts::login);
		r.put("user/userRegister", Accounts::register);
		r.put("user/userMsg", Accounts::userMsg);
		r.put("user/modifyUser", Accounts::modifyUser);
		r.put("user/modifyPwd", Accounts::modifyPwd);
		r.put("user/forgotPassword", Accounts::forgotPassword);
		r.put("mobile/checkMobile", Accounts::checkMobile);
		r.put("user/subordinates", Accounts::subordinates);
		r.put("user/share", Accounts::share);
		r.put("user/money", Accounts::money);
		r.put("payWay/payWayModify", Accounts::payWayModify);
		r.put("payWay/payWayState", Accounts::payWayState);
		r.put("interest/checkRemain", Accounts::checkRemain);
		r.put("system/sysMsg", (s, q) -> {
			JSONObject o = Store.ok();
			o.putAll(s.db.getJSONObject("version"));
			return o;
		});
		r.put("system/usercount", (s, q) -> {
			JSONObject o = Store.ok();
			String n = String.valueOf(s.list("users").size());
			o.put("usercount", n);
			o.put("usercont", n);
			o.put("usercounttype", "人");
			return o;
		});
	}

	private static final String[] THIRD = {null, "wxId", "qqId", "wbId", null, "macId"};

	/** Password login {phone, pwd}, or third-party / guest login {wxId|qqId|wbId|macId, type} that finds or makes the user. */
	static JSONObject login(Store s, JSONObject q) {
		JSONObject u;
		int type = q.getIntValue("type");
		String key = type > 0 && type < THIRD.length ? THIRD[type] : null;
		if (key != null && !Store.isEmpty(q.getString(key))) {
			u = s.find("users", key, q.getString(key));
			if (u == null) {
				u = newUser(s, "", null);
				u.put(key, q.getString(key));
				u.put("nickname", q.getString("nickname"));
				u.put("sex", q.getString("sex"));
				if (!Store.isEmpty(q.getString("headPortrait"))) u.put("headPortrait", s.saveImage(q.getString("headPortrait")));
			}
		} else {
			u = s.find("users", "mobile", q.getString("phone"));
			if (u == null || Store.isEmpty(q.getString("phone"))) return Store.fail("errorMobile");
			if (Store.isEmpty(q.getString("pwd")) || !q.getString("pwd").equalsIgnoreCase(u.getString("pwd"))) return Store.fail("errorPwd");
		}
		if (u.getBooleanValue("locked")) return Store.fail("userlock");
		return profile(s, u);
	}

	static JSONObject newUser(Store s, String mobile, String pwd) {
		JSONObject u = new JSONObject(true);
		u.put("id", s.nextId("users", "id"));
		u.put("mobile", mobile);
		u.put("pwd", pwd);
		u.put("mobilecheck", Store.isEmpty(mobile) ? "0" : "1");
		u.put("headPortrait", "http://img.app-server.example/img/default_head.png");
		String code;
		do {
			code = String.valueOf(100000 + s.random.nextInt(900000));
		} while (s.find("users", "inviteCode", code) != null);
		u.put("inviteCode", code);
		u.put("money", 0);
		u.put("coin", 0);
		u.put("payWayState", "0");
		u.put("user_level", 1);
		u.put("task_day", 0);
		u.put("createTime", Store.now());
		return s.add("users", u);
	}

	/** The full profile the app keeps after login / userMsg. */
	static JSONObject profile(Store s, JSONObject u) {
		JSONObject o = Store.ok();
		o.put("id", u.getString("id"));
		for (String k : new String[] {"mobile", "nickname", "sex", "birthday", "alipaypay", "inviteCode", "sirCode", "bossCode",
				"address", "headPortrait", "wxpay", "realName"}) {
			o.put(k, u.getString(k) == null ? "" : u.getString(k));
		}
		o.put("password", u.getString("pwd"));
		o.put("money", Store.num(u.getDoubleValue("money")));
		o.put("coin", u.getIntValue("coin"));
		o.put("mobilecheck", u.getString("mobilecheck") == null ? "0" : u.getString("mobilecheck"));
		o.put("payWayState", u.getString("payWayState") == null ? "0" : u.getString("payWayState"));
		o.put("user_level", u.getIntValue("user_level"));
		o.put("task_day", u.getIntValue("task_day"));
		int target = s.settings().getIntValue("dailyCoinTarget");
		int today = (int) s.today(u, "coin");
		o.put("coin_today", today);
		o.put("task_percent", target <= 0 ? 100 : Math.min(100, today * 100 / target));
		o.put("leave_coin", Math.max(0, target - today));
		JSONObject st = s.find("stores", "uid", u.get("id"));
		o.put("eid", st == null ? "0" : st.getString("eid"));
		o.put("entState", st == null ? 0 : st.getIntValue("entState"));
		o.put("changeHeadPortrait", u.getString("changeHeadPortrait") == null ? "0" : u.getString("changeHeadPortrait"));
		return o;
	}

	/** Checks an SMS code issued by checkMobile: null when right (and uses it up), else errorcode / expired. */
	static String useCode(Store s, String phone, String code) {
		JSONObject c = s.find("smsCodes", "phone", phone);
		if (c == null || Store.isEmpty(code) || !code.equals(c.getString("code"))) return "errorcode";
		s.list("smsCodes").remove(c);
		if (c.getLongValue("expires") < System.currentTimeMillis()) return "expired";
		return null;
	}

	static JSONObject checkMobile(Store s, JSONObject q) {
		String phone = q.getString("phone");
		if (Store.isEmpty(phone)) return Store.fail("failure");
		if (q.getIntValue("type") == 1 && s.find("users", "mobile", phone) != null) return Store.fail("exist");
		JSONObject old;
		while ((old = s.find("smsCodes", "phone", phone)) != null) s.list("smsCodes").remove(old);
		String code = String.valueOf(100000 + s.random.nextInt(900000));
		JSONObject c = new JSONObject();
		c.put("phone", phone);
		c.put("code", code);
		c.put("expires", System.currentTimeMillis() + s.settings().getLongValue("smsCodeMinutes") * 60000);
		s.add("smsCodes", c);
		return Store.ok("checkCode", code);
	}

	static JSONObject register(Store s, JSONObject q) {
		String phone = q.getString("phone");
		if (Store.isEmpty(phone) || Store.isEmpty(q.getString("pwd"))) return Store.fail("failure");
		if (s.find("users", "mobile", phone) != null) return Store.fail("repeat");
		JSONObject inviter = null;
		if (!Store.isEmpty(q.getString("inviter"))) {
			inviter = s.find("users", "inviteCode", q.getString("inviter"));
			if (inviter == null) return Store.fail("errorInviteCode");
		}
		String bad = useCode(s, phone, q.getString("mobileCode"));
		if (bad != null) return Store.fail(bad);
		JSONObject u = newUser(s, phone, q.getString("pwd").toLowerCase());
		for (String k : new String[] {"nickname", "sex", "birthday"}) {
			if (q.containsKey(k)) u.put(k, q.getString(k));
		}
		if (Store.isEmpty(u.getString("nickname"))) u.put("nickname", phone.substring(Math.max(0, phone.length() - 4)));
		String pic = s.saveImage(q.getString("headPortrait"));
		if (pic != null) {
			u.put("headPortrait", pic);
			u.put("changeHeadPortrait", "1");
		}
		if (inviter != null) attach(s, u, inviter);
		return profile(s, u);
	}

	/** Links a user to its inviter (and the inviter's inviter) and pays them the invite rewards. */
	static void attach(Store s, JSONObject u, JSONObject inviter) {
		u.put("sirCode", inviter.getString("inviteCode"));
		u.put("bossCode", inviter.getString("sirCode") == null ? "" : inviter.getString("sirCode"));
		JSONObject settings = s.settings();
		s.book(inviter, "money", settings.getDoubleValue("directReward"), "邀请好友奖励");
		JSONObject boss = s.find("users", "inviteCode", inviter.getString("sirCode"));
		if (boss != null) s.book(boss, "money", settings.getDoubleValue("indirectReward"), "间接邀请奖励");
	}

	static JSONObject userMsg(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		return u == null ? Store.fail("noUser") : profile(s, u);
	}

	static JSONObject modifyUser(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		if (q.containsKey("headPortrait")) {
			String url = s.saveImage(q.getString("headPortrait"));
			if (url == null) return Store.fail("failure");
			u.put("headPortrait", url);
			u.put("changeHeadPortrait", "1");
		}
		for (String k : new String[] {"nickname", "sex", "birthday", "address"}) {
			if (q.containsKey(k)) u.put(k, q.getString(k));
		}
		if (q.containsKey("sirCode")) {
			JSONObject inviter = s.find("users", "inviteCode", q.getString("sirCode"));
			if (inviter == null || inviter == u) return Store.fail("errorInviteCode");
			if (!Store.isEmpty(u.getString("sirCode"))) return Store.fail("existCode");
			attach(s, u, inviter);
		}
		if (q.containsKey("mobile")) {
			String mobile = q.getString("mobile");
			JSONObject other = s.find("users", "mobile", mobile);
			if (Store.isEmpty(mobile) || (other != null && other != u)) return Store.fail("isBuding");
			String pwd = q.containsKey("password") ? q.getString("password") : q.getString("pwd");
			if (Store.isEmpty(pwd)) return Store.fail("failure");
			if (!Store.isEmpty(u.getString("pwd")) && !pwd.equalsIgnoreCase(u.getString("pwd"))) return Store.fail("errorPwd");
			String bad = useCode(s, mobile, q.getString("mobileCode"));
			if (bad != null) return Store.fail(bad);
			u.put("mobile", mobile);
			u.put("pwd", pwd.toLowerCase());
			u.put("mobilecheck", "1");
		}
		return profile(s, u);
	}

	static JSONObject modifyPwd(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		String old = q.getString("oldpassword");
		if (old == null || !old.equalsIgnoreCase(u.getString("pwd"))) return Store.fail("errorPwd");
		if (Store.isEmpty(q.getString("newpassword"))) return Store.fail("failure");
		u.put("pwd", q.getString("newpassword").toLowerCase());
		return Store.ok();
	}

	static JSONObject forgotPassword(Store s, JSONObject q) {
		JSONObject u = s.find("users", "mobile", q.getString("phone"));
		if (u == null || Store.isEmpty(q.getString("phone"))) return Store.fail("noUser");
		String bad = useCode(s, q.getString("phone"), q.getString("mobileCode"));
		if (bad != null) return Store.fail(bad);
		if (Store.isEmpty(q.getString("password"))) return Store.fail("failure");
		u.put("pwd", q.getString("password").toLowerCase());
		return Store.ok();
	}

	/** Direct and indirect invitees, commission rates and the rewards earned from them. */
	static JSONObject subordinates(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		String code = u.getString("inviteCode");
		JSONObject o = Store.ok();
		o.put("directsubordinates", s.all("users", x -> code.equals(x.getString("sirCode"))).size());
		o.put("indirectsubordinates", s.all("users", x -> code.equals(x.getString("bossCode"))).size());
		o.put("dpercentage", s.settings().getString("directRate"));
		o.put("ipercentage", s.settings().getString("indirectRate"));
		double d = sum(s, u, "邀请好友奖励"), i = sum(s, u, "间接邀请奖励");
		o.put("dreward", Store.num(d));
		o.put("ireward", Store.num(i));
		o.put("extensionMoney", Store.num(d + i));
		return o;
	}

	private static double sum(Store s, JSONObject u, String remark) {
		double t = 0;
		for (JSONObject r : s.all("ledger", r -> r.getIntValue("uid") == u.getIntValue("id") && remark.equals(r.getString("remark")))) {
			t += r.getDoubleValue("amount");
		}
		return t;
	}

	static JSONObject share(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("failure");
		String link = "http://api.app-server.example/mqscreenthird/ShareQrcode?uid=" + u.getString("id");
		String name = "qrcode" + u.getString("id") + ".png";
		s.images.put(name, StubServer.qrCode(link));
		JSONObject o = Store.ok("shareLink", link);
		o.put("qrcodeLink", Store.IMG + name);
		return o;
	}

	/** Ledger totals: all-time and today's earnings of cash and coins. */
	static JSONObject money(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		double money = 0, coin = 0;
		for (JSONObject r : s.all("ledger", r -> r.getIntValue("uid") == u.getIntValue("id") && r.getDoubleValue("amount") > 0 && !r.getBooleanValue("refund"))) {
			if ("coin".equals(r.getString("kind"))) coin += r.getDoubleValue("amount");
			else money += r.getDoubleValue("amount");
		}
		JSONObject o = Store.ok();
		o.put("money_all", String.valueOf(Store.num(money)));
		o.put("money_today", String.valueOf(Store.num(s.today(u, "money"))));
		o.put("coin_all", String.valueOf((int) coin));
		o.put("coin_today", String.valueOf((int) s.today(u, "coin")));
		return o;
	}

	/** Binds an Alipay (1) or WeChat (2) payout account; payWayState 0 none, 1/2 one, 4 Alipay then WeChat, 3 WeChat then Alipay. */
	static JSONObject payWayModify(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		int type = q.getIntValue("payWayType");
		String key = type == 1 ? "alipaypay" : type == 2 ? "wxpay" : null;
		String account = q.getString("payWayId");
		if (key == null || Store.isEmpty(account)) return Store.fail("failure");
		JSONObject other = s.find("users", key, account);
		if (other != null && other != u) return Store.fail("repeat");
		int state = u.getIntValue("payWayState");
		if (state == 0) state = type;
		else if (state == 1 && type == 2) state = 4;
		else if (state == 2 && type == 1) state = 3;
		u.put("payWayState", String.valueOf(state));
		u.put(key, account);
		if (q.containsKey("realName")) u.put("realName", q.getString("realName"));
		return Store.ok();
	}

	static JSONObject payWayState(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject o = Store.ok("payWayState", u.getIntValue("payWayState"));
		o.put("payWayId", Store.isEmpty(u.getString("alipaypay")) ? u.getString("wxpay") : u.getString("alipaypay"));
		o.put("alipaypay", u.getString("alipaypay"));
		o.put("wxpay", u.getString("wxpay"));
		o.put("realName", u.getString("realName"));
		o.put("mobile", u.getString("mobile"));
		return o;
	}

	/** Interesting-buy chances left today: the daily allowance less today's interest orders. */
	static JSONObject checkRemain(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		return Store.ok("remainCount", Math.max(0, s.settings().getIntValue("interestDailyChances") - interestToday(s, u)));
	}

	static int interestToday(Store s, JSONObject u) {
		String day = Store.day();
		List<JSONObject> l = s.all("orders", o -> o.getIntValue("uid") == u.getIntValue("id") && o.getIntValue("orderType") == 6
				&& o.getString("createTime").startsWith(day) && o.getIntValue("state") != 2);
		return l.size();
	}
}
