/* Part of the stand-in for the app's backend (stubs/server): coin and cash ledger, rewards (unlock, shake, check-in), red packets, charity. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the coin, cash, reward, check-in, red-packet and donation request paths to handlers; each
 * handler takes the Store and the request JSON and returns a JSON reply. Most handlers first
 * resolve the user with s.user(q) and stop with a failure reply when there is none. Balances are
 * not stored here but summed from rows on each call: the red-packet balance is the user's own
 * grabs, plus the direct invitees' grabs times rpRate / 100, minus cash-outs whose orderState is
 * not 2. Daily limits count today's ledger rows that carry the same remark.
 */
class Ledger {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("operationRecord/coinHistory", (s, q) -> history(s, q, "coin"));
		r.put("operationRecord/moneyHistory", (s, q) -> history(s, q, "money"));
		r.put("money/unlock", Ledger::unlock);
		r.put("money/earnMoney", Ledger::earnMoney);
		r.put("actives/yaoyiyao", Ledger::shake);
		r.put("checkin/history", Ledger::checkinHistory);
		r.put("checkin/do", Ledger::checkin);
		r.put("draw/shareRp", Ledger::shareRp);
		r.put("draw/allRecord", Ledger::grabs);
		r.put("draw/getInvateMoney", Ledger::commissions);
		r.put("draw/drawRecord", Ledger::draws);
		r.put("draw/drawRpMoney", Ledger::drawRp);
		r.put("draw/totalRpMoney", (s, q) -> {
			JSONObject u = s.user(q);
			return u == null ? Store.fail("noUser") : Store.ok("rpmoney", String.valueOf(Store.num(rpBalance(s, u))));
		});
		r.put("donate/checkDonateRecord", Ledger::donations);
	}

	/** One kind of ledger rows for a user, newest first, optionally within startDate..endDate, paged. */
	static JSONObject history(Store s, JSONObject q, String kind) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		String from = date(q.getString("startDate")), to = date(q.getString("endDate"));
		List<JSONObject> rows = s.all("ledger", x -> x.getIntValue("uid") == u.getIntValue("id") && kind.equals(x.getString("kind"))
				&& (Store.isEmpty(from) || x.getString("createTime").compareTo(from) >= 0)
				&& (Store.isEmpty(to) || x.getString("createTime").substring(0, 10).compareTo(to) <= 0));
		Collections.reverse(rows);
		JSONArray out = new JSONArray();
		for (JSONObject x : Store.page(rows, q)) {
			JSONObject o = Store.pick(x, "createTime", "remark");
			o.put(kind, "coin".equals(kind) ? (Object) x.getIntValue("amount") : Store.num(x.getDoubleValue("amount")));
			out.add(o);
		}
		JSONObject o = Store.ok(kind + "History", out);
		o.put("coinHistory", out);
		return o;
	}

	/** A "yyyy-M-d" date as "yyyy-MM-dd" (null stays null). */
	static String date(String d) {
		if (Store.isEmpty(d)) return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(d));
		} catch (ParseException e) {
			return d;
		}
	}

	static int todayCount(Store s, JSONObject u, String remark) {
		String day = Store.day();
		return s.all("ledger", x -> x.getIntValue("uid") == u.getIntValue("id") && remark.equals(x.getString("remark"))
				&& x.getString("createTime").startsWith(day)).size();
	}

	/** A small cash reward per screen unlock, up to a daily number of unlocks. */
	static JSONObject unlock(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		double money = q.getDoubleValue("money");
		if (money <= 0 || money > 1) return Store.fail("failure");
		if (todayCount(s, u, "解锁奖励") >= s.settings().getIntValue("unlockDailyLimit")) return Store.fail("unlockmore");
		s.book(u, "money", money, "解锁奖励");
		return Store.ok();
	}

	/** A one-off reward (type 1 = registration) per order number; returns the updated user. */
	static JSONObject earnMoney(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("failure");
		JSONObject rewards = s.settings().getJSONObject("earnMoney");
		if (rewards == null || !rewards.containsKey(q.getString("type"))) return Store.fail("failure");
		String orderNum = q.getString("orderNum");
		if (!Store.isEmpty(orderNum) && s.find("ledger", "orderNum", orderNum) != null) return Store.fail("repeat");
		s.book(u, "money", rewards.getDoubleValue(q.getString("type")), Store.isEmpty(q.getString("remark")) ? "奖励" : q.getString("remark"))
				.put("orderNum", orderNum);
		return Accounts.profile(s, u);
	}

	/** Shake once a day for coins. */
	static JSONObject shake(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("failure");
		if (todayCount(s, u, "摇一摇") > 0) return Store.fail("isshake");
		int coin = 1 + s.random.nextInt(Math.max(1, s.settings().getIntValue("shakeCoin")));
		s.book(u, "coin", coin, "摇一摇");
		return Store.ok("earnCoin", coin);
	}

	static Set<String> checkinDays(Store s, JSONObject u) {
		Set<String> days = new HashSet<>();
		for (JSONObject c : s.all("checkins", c -> c.getIntValue("uid") == u.getIntValue("id"))) days.add(c.getString("date"));
		return days;
	}

	static JSONObject checkinHistory(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.ok("msg", "用户不存在").fluentPut("result", "failure");
		JSONArray data = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (String d : checkinDays(s, u)) {
			try {
				data.add(f.parse(d).getTime());
			} catch (ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		Collections.sort(data, (a, b) -> Long.compare((Long) a, (Long) b));
		JSONObject o = Store.ok("data", data);
		o.put("checkFirst", data.isEmpty());
		return o;
	}

	/** Daily check-in: once a day; a bonus on the 7th day in a row and after. */
	static JSONObject checkin(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.ok("msg", "用户不存在").fluentPut("result", "failure");
		Set<String> days = checkinDays(s, u);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (days.contains(f.format(c.getTime()))) return Store.ok("msg", "今天已经签到过了").fluentPut("result", "failure");
		int streak = 0;
		while (true) {
			c.add(Calendar.DAY_OF_MONTH, -1);
			if (!days.contains(f.format(c.getTime()))) break;
			streak++;
		}
		int coin = s.settings().getIntValue("checkinCoin") + (streak >= 6 ? s.settings().getIntValue("checkinStreakBonus") : 0);
		JSONObject row = new JSONObject(true);
		row.put("uid", u.getIntValue("id"));
		row.put("date", Store.day());
		s.add("checkins", row);
		s.book(u, "coin", coin, "签到奖励");
		return Store.ok("coin", coin);
	}

	// ---- red packets: own grabs, commission on direct invitees' grabs, cash-outs

	static double rate(Store s) {
		return s.settings().getDoubleValue("rpRate") / 100;
	}

	static List<JSONObject> ownGrabs(Store s, JSONObject u) {
		return s.all("rpGrabs", g -> g.getIntValue("userid") == u.getIntValue("id"));
	}

	static List<JSONObject> inviteeGrabs(Store s, JSONObject u) {
		String code = u.getString("inviteCode");
		return s.all("rpGrabs", g -> {
			JSONObject x = s.find("users", "id", g.get("userid"));
			return x != null && code.equals(x.getString("sirCode"));
		});
	}

	static double sum(List<JSONObject> rows, String key, double factor) {
		double t = 0;
		for (JSONObject r : rows) t += r.getDoubleValue(key) * factor;
		return Store.round(t);
	}

	static double rpBalance(Store s, JSONObject u) {
		List<JSONObject> draws = s.all("rpDraws", d -> d.getIntValue("userid") == u.getIntValue("id") && d.getIntValue("orderState") != 2);
		return Store.round(sum(ownGrabs(s, u), "money", 1) + sum(inviteeGrabs(s, u), "money", rate(s)) - sum(draws, "money", 1));
	}

	static JSONObject shareRp(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		String code = u.getString("inviteCode");
		JSONObject o = Store.ok("rate", s.settings().getString("rpRate"));
		o.put("invatecount", s.all("users", x -> code.equals(x.getString("sirCode"))).size());
		o.put("invateMoney", String.valueOf(Store.num(sum(inviteeGrabs(s, u), "money", rate(s)))));
		o.put("rpMoneyBySelf", String.valueOf(Store.num(sum(ownGrabs(s, u), "money", 1))));
		o.put("rule", s.settings().getString("rpRule"));
		o.put("totalMoney", String.valueOf(Store.num(rpBalance(s, u))));
		return o;
	}

	static JSONObject grabs(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		List<JSONObject> l = ownGrabs(s, u);
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.page(l, q)) {
			JSONObject o = Store.pick(g, "drawtime");
			o.put("type", Catalogue.storeName(s, g.getIntValue("eid")) + " 红包");
			o.put("money", Store.num(g.getDoubleValue("money")));
			o.put("enterpriseName", Catalogue.storeName(s, g.getIntValue("eid")));
			out.add(o);
		}
		return Store.ok("drrListJson", out);
	}

	static JSONObject commissions(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		List<JSONObject> l = inviteeGrabs(s, u);
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.page(l, q)) {
			JSONObject o = new JSONObject(true);
			o.put("drawTime", g.getString("drawtime"));
			o.put("subNickname", s.find("users", "id", g.get("userid")).getString("nickname"));
			o.put("sirGetMoney", Store.num(g.getDoubleValue("money") * rate(s)));
			out.add(o);
		}
		return Store.ok("drrListJson", out);
	}

	static JSONObject draws(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		List<JSONObject> l = s.all("rpDraws", d -> d.getIntValue("userid") == u.getIntValue("id"));
		Collections.reverse(l);
		return Store.ok("drrListJson", new JSONArray(new java.util.ArrayList<Object>(Store.page(l, q))));
	}

	/** Cash out the red-packet balance (at least rpMinDraw) to an Alipay / WeChat account; pending until paid. */
	static JSONObject drawRp(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		double money = q.getDoubleValue("money");
		if (money < s.settings().getDoubleValue("rpMinDraw")) return Store.fail("lessThanlingdianwu");
		if (money > rpBalance(s, u) + 0.001) return Store.fail("noEnoughMoney");
		JSONObject d = new JSONObject(true);
		d.put("orderNum", s.orderNumber());
		d.put("userid", u.getIntValue("id"));
		d.put("money", Store.num(money));
		d.put("realname", q.getString("name"));
		String account = q.containsKey("payWayId") ? q.getString("payWayId") : q.getString("aliaccount");
		d.put("aliaccount", account);
		d.put("payWayId", account);
		d.put("payWayType", q.containsKey("payWayType") ? q.getIntValue("payWayType") : 1);
		d.put("mobile", q.getString("mobile"));
		d.put("orderState", 0);
		d.put("reason", "");
		d.put("drawtime", Store.now());
		s.add("rpDraws", d);
		return Store.ok();
	}

	static JSONObject donations(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		JSONObject d = s.settings().getJSONObject("donate");
		JSONObject o = Store.ok();
		o.putAll(d);
		o.put("nickname", u == null ? "" : u.getString("nickname"));
		Set<Integer> donors = new HashSet<>();
		for (Object x : s.list("donations")) donors.add(((JSONObject) x).getIntValue("userid"));
		o.put("usersum", donors.size());
		o.put("total", String.valueOf(Store.num(sum(s.all("donations", x -> true), "money", 1))));
		o.put("mine", String.valueOf(Store.num(u == null ? 0 : sum(s.all("donations", x -> x.getIntValue("userid") == u.getIntValue("id")), "money", 1))));
		return o;
	}
}
