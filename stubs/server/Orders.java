/* Part of the stand-in for the app's backend (stubs/server): the user's orders: coupons, products, withdrawals/top-ups, prizes, interesting-buy. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles the buyer's side: coupon and product orders, withdrawals and top-ups (goods types 17 and
 * 18), scratch prizes at half price, and interest-buy orders. An order is created by checking the
 * stock left (exchangeCounts minus isExchange), the per-user limit (exchangeTimes) and both
 * balances. It then takes the payment through pay, raises isExchange, stores the row via newOrder
 * and, for coupons, issues one code per item. Interest-buy orders are stored unpaid in state 6 and
 * only take the balance part once settleInterest reports success; a failed or cancelled settlement
 * returns the stock.
 */
class Orders {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("product/createProductOrder", (s, q) -> create(s, q, 16, "pid"));
		r.put("vouchers/createVouchersOrder", (s, q) -> create(s, q, 15, "vid"));
		r.put("product/productOrderList", Orders::productOrders);
		r.put("product/productOrderDetail", Orders::productOrder);
		r.put("vouchers/vouchersOrderList", Orders::couponOrders);
		r.put("vouchers/vouchersOrderDetail", Orders::couponOrder);
		r.put("exWithdrawals/exWithdrawalsList", (s, q) -> {
			List<JSONObject> l = Catalogue.goods(s, 17);
			l.addAll(Catalogue.goods(s, 18));
			return Store.ok("withdrawalsOrderList", Catalogue.items(s, Store.page(l, q)));
		});
		r.put("exWithdrawals/withdrawalsDetail", (s, q) -> {
			JSONObject g = s.find("goods", "id", q.get("wid"));
			if (g == null || g.getIntValue("type") < 17) return Store.fail("failure");
			JSONObject o = Store.ok();
			o.putAll(Catalogue.item(s, g));
			o.put("bigPic", g.getString("smallPic"));
			return o;
		});
		r.put("exWithdrawals/createWithdrawalsOrder", Orders::withdraw);
		r.put("exWithdrawals/exWithdrawalsOrderList", Orders::withdrawOrders);
		r.put("happyScr/getVP", Orders::prize);
		r.put("happyScr/exchangeVP", Orders::redeemPrize);
		r.put("interest/InterestBuyDetail", Orders::interestDetail);
		r.put("interest/moonBox", Orders::moonBox);
		r.put("interest/createInterestOrder", Orders::createInterest);
		r.put("interest/changeOrderState", Orders::settleInterest);
	}

	// ---- making orders

	static JSONObject newOrder(Store s, JSONObject u, JSONObject g, int count, double money, int coin, int orderType, int state) {
		JSONObject o = new JSONObject(true);
		o.put("orderNumber", s.orderNumber());
		o.put("uid", u.getIntValue("id"));
		o.put("eid", g.getIntValue("eid"));
		o.put("gid", g.getIntValue("id"));
		o.put("type", orderType == 6 ? 16 : g.getIntValue("type"));
		o.put("count", count);
		o.put("costMoney", Store.round(money));
		o.put("costCoin", coin);
		o.put("orderType", orderType);
		o.put("state", state);
		o.put("createTime", Store.now());
		return s.add("orders", o);
	}

	/** Takes the money and coins for an order off the user's balances, one ledger row each. */
	static void pay(Store s, JSONObject u, double money, int coin, String remark) {
		if (money > 0) s.book(u, "money", -money, remark);
		if (coin > 0) s.book(u, "coin", -coin, remark);
	}

	/** Issues count 12-digit voucher codes (state 0 unused) for a coupon order. */
	static void issueCodes(Store s, JSONObject order, int count) {
		for (int i = 0; i < count; i++) {
			String code;
			do {
				code = String.valueOf(100000000000L + (long) (s.random.nextDouble() * 899999999999L));
			} while (s.find("codes", "shortNum", code) != null);
			JSONObject c = new JSONObject(true);
			c.put("shortNum", code);
			c.put("vid", order.getIntValue("gid"));
			c.put("eid", order.getIntValue("eid"));
			c.put("uid", order.getIntValue("uid"));
			c.put("orderNumber", order.getString("orderNumber"));
			c.put("state", 0);
			s.add("codes", c);
		}
	}

	/** How many of an item the user already holds (orders not refunded or cancelled). */
	static int taken(Store s, JSONObject u, JSONObject g) {
		int n = 0;
		for (JSONObject o : s.all("orders", o -> o.getIntValue("uid") == u.getIntValue("id") && o.getIntValue("gid") == g.getIntValue("id")
				&& o.getIntValue("state") != 2 && o.getIntValue("state") != 3)) {
			n += o.getIntValue("count");
		}
		return n;
	}

	/** Coupon (15) or product (16) order: stock, per-user limit, money and coins are checked, then taken. */
	static JSONObject create(Store s, JSONObject q, int type, String key) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject g = s.find("goods", "id", q.get(key));
		int count = q.getIntValue("count");
		if (g == null || g.getIntValue("type") != type || g.getIntValue("state") != 1 || count < 1) return Store.fail("failure");
		int left = g.getIntValue("exchangeCounts") - g.getIntValue("isExchange");
		int limit = g.getIntValue("exchangeTimes"), had = taken(s, u, g);
		JSONObject bad = null;
		if (left < count) bad = Store.fail("noEnougthCount");
		else if (limit > 0 && count > limit) bad = Store.fail("moreThan");
		else if (limit > 0 && had + count > limit) bad = Store.fail("addMoreThan");
		double money = g.getDoubleValue("needMoney") * count;
		int coin = g.getIntValue("needCoin") * count;
		if (bad == null && u.getDoubleValue("money") < money - 0.001) bad = Store.fail("noEnougthMoney");
		if (bad == null && u.getIntValue("coin") < coin) bad = Store.fail("noEnougthCoin");
		if (bad != null) {
			bad.put("hasExchange", limit > 0 ? Math.max(0, Math.min(left, limit - had)) : left);
			return bad;
		}
		pay(s, u, money, coin, "兑换 " + g.getString("name"));
		g.put("isExchange", g.getIntValue("isExchange") + count);
		JSONObject order = newOrder(s, u, g, count, money, coin, 1, 1);
		JSONObject st = s.find("stores", "eid", g.get("eid"));
		if (type == 15) {
			issueCodes(s, order, count);
		} else {
			order.put("address", q.getString("address"));
			order.put("mobile", q.getString("mobile"));
			order.put("contact", q.getString("contact"));
			order.put("mailingfrom", q.getIntValue("mailingfrom"));
			order.put("remark", q.getString("remark") == null ? "" : q.getString("remark"));
		}
		s.notice(u.getIntValue("id"), type, st, "您已成功兑换 " + g.getString("name") + " x" + count);
		JSONObject o = Store.ok("hasExchange", limit > 0 ? Math.min(left - count, limit - had - count) : left - count);
		o.put("orderNum", order.getString("orderNumber"));
		return o;
	}

	// ---- reading orders

	static List<JSONObject> mine(Store s, JSONObject u, java.util.function.Predicate<JSONObject> p) {
		List<JSONObject> l = s.all("orders", o -> o.getIntValue("uid") == u.getIntValue("id") && p.test(o));
		Collections.reverse(l);
		return l;
	}

	/** The item an order is for: interest goods for orderType 6, else goods. */
	static JSONObject goodsOf(Store s, JSONObject o) {
		return s.find(o.getIntValue("orderType") == 6 ? "interestGoods" : "goods", "id", o.get("gid"));
	}

	static JSONObject mineByNumber(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		JSONObject o = s.find("orders", "orderNumber", q.get("orderNum"));
		return u == null || o == null || o.getIntValue("uid") != u.getIntValue("id") ? null : o;
	}

	static JSONObject head(Store s, JSONObject o) {
		JSONObject out = Store.pick(o, "orderNumber", "orderType", "createTime", "state", "count", "costCoin");
		out.put("costMoney", Store.num(o.getDoubleValue("costMoney")));
		out.put("enterpriseName", Catalogue.storeName(s, o.getIntValue("eid")));
		return out;
	}

	static JSONObject line(Store s, JSONObject o) {
		JSONObject g = goodsOf(s, o);
		JSONObject l = new JSONObject(true);
		l.put("productId", o.getIntValue("gid"));
		l.put("smallPic", g == null ? "" : g.getString(g.containsKey("simplePic") ? "simplePic" : "smallPic"));
		l.put("productName", g == null ? "" : g.getString("name"));
		l.put("simpleMoney", Store.num(o.getDoubleValue("costMoney") / Math.max(1, o.getIntValue("count"))));
		l.put("simpleCoin", o.getIntValue("costCoin") / Math.max(1, o.getIntValue("count")));
		l.put("count", o.getIntValue("count"));
		l.put("describ", g == null ? "" : g.getString("intro"));
		return l;
	}

	static JSONObject productOrders(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(mine(s, u, o -> o.getIntValue("type") == 16), q)) {
			JSONObject h = head(s, o);
			JSONArray lines = new JSONArray();
			lines.add(line(s, o));
			h.put("ordetail", lines);
			out.add(h);
		}
		return Store.ok("productOrderList", out);
	}

	static JSONObject productOrder(Store s, JSONObject q) {
		JSONObject o = mineByNumber(s, q);
		if (o == null || o.getIntValue("type") != 16) return Store.fail("failure");
		JSONObject out = Store.ok();
		out.putAll(head(s, o));
		for (String k : new String[] {"contact", "mobile", "remark", "address"}) out.put(k, o.getString(k) == null ? "" : o.getString(k));
		out.put("mailingfrom", o.getIntValue("mailingfrom"));
		JSONArray lines = new JSONArray();
		lines.add(line(s, o));
		out.put("productList", lines);
		return out;
	}

	static JSONObject coupon(Store s, JSONObject o) {
		JSONObject g = goodsOf(s, o);
		JSONObject out = head(s, o);
		out.put("vid", o.getIntValue("gid"));
		out.put("smallPic", g == null ? "" : g.getString("smallPic"));
		out.put("vochersName", g == null ? "" : g.getString("name"));
		out.put("title", g == null ? "" : g.getString("title"));
		out.put("simpleMoney", String.valueOf(Store.num(o.getDoubleValue("costMoney") / Math.max(1, o.getIntValue("count")))));
		out.put("simpleCoin", o.getIntValue("costCoin") / Math.max(1, o.getIntValue("count")));
		out.put("startTime", o.getString("createTime")); // the order's time, shown as 下单时间
		out.put("endTime", g == null ? "" : g.getString("endTime"));
		return out;
	}

	static JSONObject couponOrders(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(mine(s, u, o -> o.getIntValue("type") == 15), q)) out.add(coupon(s, o));
		return Store.ok("vouchersOrderList", out);
	}

	/** A coupon order with its voucher codes and their use state (0 unused, 1 used, 2 refunded). */
	static JSONObject couponOrder(Store s, JSONObject q) {
		JSONObject o = mineByNumber(s, q);
		if (o == null || o.getIntValue("type") != 15) return Store.fail("failure");
		JSONObject out = Store.ok();
		out.putAll(coupon(s, o));
		JSONObject st = s.find("stores", "eid", o.get("eid"));
		out.put("enterpriseAddress", st == null ? "" : st.getString("address"));
		out.put("enterpriseTel", st == null ? "" : st.getString("tel"));
		JSONObject g = goodsOf(s, o);
		JSONArray codes = new JSONArray();
		for (JSONObject c : s.all("codes", c -> o.getString("orderNumber").equals(c.getString("orderNumber")))) {
			JSONObject x = Store.pick(c, "shortNum", "state", "vid");
			x.put("vochersName", out.getString("vochersName"));
			x.put("startTime", g == null ? "" : g.getString("startTime")); // a code is valid from the coupon's start
			x.put("endTime", out.getString("endTime"));
			codes.add(x);
		}
		out.put("voucherNumList", codes);
		return out;
	}

	// ---- withdrawals (17) and phone top-ups (18)

	/** Cash-out or top-up: checks the balance, the payout account / phone and the daily limit, then takes the money. */
	static JSONObject withdraw(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject g = s.find("goods", "id", q.get("wid"));
		if (g == null || g.getIntValue("type") < 17) return Store.fail("noWithDrawals");
		double money = g.getDoubleValue("needMoney");
		if (u.getDoubleValue("money") < money - 0.001) return Store.fail("noEnougthMoney");
		String day = Store.day();
		if (mine(s, u, o -> o.getIntValue("type") >= 17 && o.getString("createTime").startsWith(day)).size() >= s.settings().getIntValue("withdrawDailyLimit")) {
			JSONObject o = Store.fail("changeLimit");
			o.put("msg", "今日提现次数已达上限");
			return o;
		}
		String account = q.containsKey("payWayId") ? q.getString("payWayId") : q.getString("alipay");
		if (Store.isEmpty(account)) account = g.getIntValue("type") == 18 ? u.getString("mobile") : Store.isEmpty(u.getString("alipaypay")) ? u.getString("wxpay") : u.getString("alipaypay");
		if (g.getIntValue("type") == 18 && !Store.isEmpty(q.getString("mobile"))) account = q.getString("mobile");
		if (g.getIntValue("type") == 18 && !Store.isEmpty(q.getString("moblile"))) account = q.getString("moblile");
		if (Store.isEmpty(account)) {
			JSONObject o = Store.fail("checkFailure");
			o.put("msg", g.getIntValue("type") == 18 ? "请先绑定手机号" : "请先绑定提现账号");
			return o;
		}
		pay(s, u, money, 0, g.getString("title"));
		g.put("isExchange", g.getIntValue("isExchange") + 1);
		JSONObject order = newOrder(s, u, g, 1, money, 0, 1, 0);
		order.put("account", account);
		order.put("trueName", q.getString("trueName"));
		s.notice(u.getIntValue("id"), g.getIntValue("type"), null, "已提交 " + g.getString("title") + "，等待审核");
		return Store.ok("msg", "提交成功，1-3个工作日到账");
	}

	static JSONObject withdrawOrders(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(mine(s, u, o -> o.getIntValue("type") >= 17), q)) {
			JSONObject g = goodsOf(s, o);
			JSONObject x = head(s, o);
			x.put("smallPic", g == null ? "" : g.getString("smallPic"));
			x.put("title", g == null ? "" : g.getString("title"));
			x.put("examineresult", o.getIntValue("state") == 0 ? "审核中" : o.getIntValue("state") == 1 ? "已到账" : "未通过");
			out.add(x);
		}
		return Store.ok("withdrawalsOrderList", out);
	}

	// ---- scratch prizes: a won coupon (type 1) or product (type 2) at half price

	static JSONObject prize(Store s, JSONObject q) {
		JSONObject p = s.find("prizes", "id", q.get("id"));
		JSONObject g = p == null ? null : s.find("goods", "id", p.get("gid"));
		if (g == null) return Store.fail("failure");
		JSONObject o = Store.ok();
		o.putAll(Catalogue.item(s, g));
		o.put("type", g.getIntValue("type") == 15 ? 1 : 2);
		o.put("needMoney", String.valueOf(Store.num(g.getDoubleValue("needMoney") / 2)));
		o.put("needCoin", String.valueOf(g.getIntValue("needCoin") / 2));
		o.put("picList", g.getJSONArray("picList"));
		o.put("detailList", g.getJSONArray("detailPicList"));
		o.put("msg", p.getBooleanValue("used") ? "奖品已兑换" : "");
		return o;
	}

	static JSONObject redeemPrize(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject p = s.find("prizes", "id", q.get("id"));
		JSONObject g = p == null ? null : s.find("goods", "id", p.get("gid"));
		if (g == null || p.getIntValue("uid") != u.getIntValue("id") || p.getBooleanValue("used")
				|| g.getIntValue("exchangeCounts") <= g.getIntValue("isExchange")) {
			JSONObject o = Store.fail("failure");
			o.put("msg", g == null || p.getIntValue("uid") != u.getIntValue("id") ? "奖品不存在" : p.getBooleanValue("used") ? "奖品已兑换" : "库存不足");
			return o;
		}
		double money = Store.round(g.getDoubleValue("needMoney") / 2);
		int coin = g.getIntValue("needCoin") / 2;
		if (u.getDoubleValue("money") < money - 0.001) return Store.fail("noEnoughMoney");
		if (u.getIntValue("coin") < coin) return Store.fail("noEnoughCoin");
		pay(s, u, money, coin, "中奖兑换 " + g.getString("name"));
		g.put("isExchange", g.getIntValue("isExchange") + 1);
		p.put("used", true);
		JSONObject order = newOrder(s, u, g, 1, money, coin, 2, 1);
		if (g.getIntValue("type") == 15) issueCodes(s, order, 1);
		s.notice(u.getIntValue("id"), g.getIntValue("type"), s.find("stores", "eid", g.get("eid")), "您已兑换中奖商品 " + g.getString("name"));
		return Store.ok();
	}

	// ---- interesting-buy ("趣购"): cheap items, paid part from the balance and part by Alipay

	static JSONObject interestDetail(Store s, JSONObject q) {
		JSONObject g = s.find("interestGoods", "id", q.get("id"));
		if (g == null) return Store.fail("noInterestPro");
		JSONObject o = Store.ok();
		o.putAll(g);
		o.put("enterpriseName", Catalogue.storeName(s, g.getIntValue("eid")));
		JSONObject u = s.user(q);
		o.put("userTotalMoney", u == null ? "0" : String.valueOf(Store.num(u.getDoubleValue("money"))));
		return o;
	}

	/** Opening the moon box costs coins and shows the prizes still in stock. */
	static JSONObject moonBox(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		int cost = s.settings().getIntValue("moonBoxCoin");
		if (u.getIntValue("coin") < cost) return Store.fail("noEnoughCoin");
		if (cost > 0) s.book(u, "coin", -cost, "月光宝盒");
		JSONArray out = new JSONArray();
		for (JSONObject g : s.all("interestGoods", g -> g.getIntValue("exchangeCounts") > g.getIntValue("isExchange"))) {
			JSONObject o = Store.pick(g, "name", "simplePic", "timeMessage");
			o.put("ibId", g.getIntValue("id"));
			o.put("simplePrice", g.getDoubleValue("simplePrice"));
			out.add(o);
		}
		return Store.ok("ibListJson", out);
	}

	/** An unpaid (state 6) order; accountPay + otherPay must make the price (plus postage when posted). */
	static JSONObject createInterest(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject g = s.find("interestGoods", "id", q.get("id"));
		if (g == null) return Store.fail("noInterestPro");
		int count = Math.max(1, q.getIntValue("count"));
		if (g.getIntValue("exchangeCounts") - g.getIntValue("isExchange") < count
				|| Accounts.interestToday(s, u) >= s.settings().getIntValue("interestDailyChances")) {
			return Store.fail("noCount");
		}
		double total = g.getDoubleValue("simplePrice") * count + (q.getIntValue("mailingfrom") == 2 ? g.getDoubleValue("mailFee") : 0);
		double account = q.getDoubleValue("accountPay"), other = q.getDoubleValue("otherPay");
		if (Math.abs(account + other - total) > 0.001) return Store.fail("failure");
		if (u.getDoubleValue("money") < account - 0.001) return Store.fail("noEnoughMoney");
		g.put("isExchange", g.getIntValue("isExchange") + count);
		JSONObject o = newOrder(s, u, g, count, account + other, 0, 6, 6);
		o.put("accountPay", account);
		o.put("otherPay", other);
		for (String k : new String[] {"address", "mobile", "contact"}) o.put(k, q.getString(k));
		o.put("mailingfrom", q.getIntValue("mailingfrom"));
		return Store.ok("orderNum", o.getString("orderNumber"));
	}

	/** Settles an unpaid interest order: paid (balance part taken, state 1) or cancelled (stock back, state 2). */
	static JSONObject settleInterest(Store s, JSONObject q) {
		JSONObject o = mineByNumber(s, q);
		if (o == null || o.getIntValue("state") != 6) return Store.fail("failure");
		JSONObject u = s.user(q);
		JSONObject g = goodsOf(s, o);
		if (q.getIntValue("ifSuccess") == 1 && u.getDoubleValue("money") >= o.getDoubleValue("accountPay") - 0.001) {
			pay(s, u, o.getDoubleValue("accountPay"), 0, "趣购 " + (g == null ? "" : g.getString("name")));
			o.put("state", 1);
			s.notice(u.getIntValue("id"), 16, s.find("stores", "eid", o.get("eid")), "趣购订单已支付：" + (g == null ? "" : g.getString("name")));
			return Store.ok();
		}
		o.put("state", 2);
		if (g != null) g.put("isExchange", g.getIntValue("isExchange") - o.getIntValue("count"));
		return q.getIntValue("ifSuccess") == 1 ? Store.fail("noEnoughMoney") : Store.ok();
	}
}
