/* Part of the stand-in for the app's backend (stubs/server): the merchant side: store orders, shipping, refunds, voucher codes, publishing, stores, jobs. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves the merchant side by reading and changing the Store's stores, goods, orders, codes and
 * jobs rows in place. ownStore ties a request to a store by eid, and also by uid when the request
 * sends one; most changing handlers start there. Product orders are type 16 and coupon orders type
 * 15. A refund hands back the money, coins and stock in proportion to the part being refunded. For
 * a coupon order that part is the share of its codes still unused, so with three codes of which
 * one was used, two thirds come back and the two unused codes go to state 2.
 */
class Merchant {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("product/enterprisePoDetail", (s, q) -> storeOrders(s, q, false));
		r.put("product/unenterprisePoDetail", (s, q) -> storeOrders(s, q, true));
		r.put("product/changeState", Merchant::ship);
		r.put("product/orPrdRefund", Merchant::refundProduct);
		r.put("vouchers/entOrVouList", Merchant::couponOrders);
		r.put("vouchers/entOrVouRefund", Merchant::refundCoupon);
		r.put("vouchers/entVoucherNumList", Merchant::codes);
		r.put("vouchers/entVoucherVerification", Merchant::verify);
		r.put("vouchers/entVoucherList", (s, q) -> published(s, q, 15, "entVoucherList"));
		r.put("product/entProductList", (s, q) -> published(s, q, 16, "entProductList"));
		r.put("vouchers/createVouchers", (s, q) -> publish(s, q, 15));
		r.put("product/createEntPro", (s, q) -> publish(s, q, 16));
		r.put("enterprise/createEnterprise", Merchant::createStore);
		r.put("enterprise/modifyEnterprise", Merchant::modifyStore);
		r.put("recruit/recruitRelease", Merchant::createJob);
		r.put("recruit/checkRelease", (s, q) -> jobs(s, q, 1));
		r.put("recruit/checkUnderRelease", (s, q) -> jobs(s, q, 2));
		r.put("recruit/checkBeUnderRelease", (s, q) -> jobs(s, q, 3));
		r.put("recruit/checkDetailById", Merchant::job);
		r.put("recruit/undercarriageByIds", Merchant::takeDownJob);
		r.put("", Merchant::closeStore);
	}

	/** The store named by eid, when the requesting uid (if sent) owns it. */
	static JSONObject ownStore(Store s, JSONObject q) {
		JSONObject st = s.find("stores", "eid", q.get("eid"));
		if (st == null || (q.containsKey("uid") && st.getIntValue("uid") != q.getIntValue("uid"))) return null;
		return st;
	}

	static JSONObject storeOrder(Store s, JSONObject q, int type) {
		JSONObject o = s.find("orders", "orderNumber", q.get("orderNum"));
		return o == null || o.getIntValue("eid") != q.getIntValue("eid") || o.getIntValue("type") != type ? null : o;
	}

	// ---- product orders

	static JSONObject storeOrders(Store s, JSONObject q, boolean pending) {
		List<JSONObject> l = s.all("orders", o -> o.getIntValue("eid") == q.getIntValue("eid") && o.getIntValue("type") == 16 && o.getIntValue("orderType") != 6
				&& (!pending || o.getIntValue("state") == 0 || o.getIntValue("state") == 1));
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(l, q)) {
			JSONObject g = s.find("goods", "id", o.get("gid"));
			JSONObject x = new JSONObject(true);
			x.put("ordernumber", o.getString("orderNumber"));
			x.put("productname", g == null ? "" : g.getString("name"));
			x.put("pic", g == null ? "" : g.getString("smallPic"));
			x.put("costcoin", o.getIntValue("costCoin"));
			x.put("costmoney", Store.num(o.getDoubleValue("costMoney")));
			x.put("count", o.getIntValue("count"));
			x.put("createtime", o.getString("createTime"));
			x.put("mailingForm", String.valueOf(o.getIntValue("mailingfrom")));
			x.put("state", o.getIntValue("state"));
			x.put("orderpeople", o.getString("contact"));
			x.put("mobile", o.getString("mobile"));
			x.put("address", o.getString("address"));
			x.put("uid", o.getIntValue("uid"));
			out.add(x);
		}
		JSONObject res = l.isEmpty() ? Store.fail("noOrder") : Store.ok();
		res.put("productList", out);
		return res;
	}

	/** Ship an order of this store: state 4, and the buyer is told. */
	static JSONObject ship(Store s, JSONObject q) {
		JSONObject st = ownStore(s, q);
		JSONObject o = storeOrder(s, q, 16);
		if (st == null || o == null || (o.getIntValue("state") != 0 && o.getIntValue("state") != 1)) return Store.fail("failure");
		o.put("state", 4);
		JSONObject g = s.find("goods", "id", o.get("gid"));
		s.notice(o.getIntValue("uid"), 16, st, "您的订单 " + (g == null ? "" : g.getString("name")) + " 已发货");
		return Store.ok();
	}

	/** Refund (of the given part of the order): the buyer's money and coins come back, stock is restored, the order goes to state 3 (product) / 2 (coupon). */
	static JSONObject refund(Store s, JSONObject st, JSONObject o, int state, double part) {
		JSONObject buyer = s.find("users", "id", o.get("uid"));
		if (buyer == null) return Store.fail("noMemUser");
		JSONObject g = s.find("goods", "id", o.get("gid"));
		String name = g == null ? "" : g.getString("name");
		double money = Store.round(o.getDoubleValue("costMoney") * part);
		int coin = (int) Math.round(o.getIntValue("costCoin") * part);
		if (money > 0) s.book(buyer, "money", money, "退款 " + name).put("refund", true);
		if (coin > 0) s.book(buyer, "coin", coin, "退款 " + name).put("refund", true);
		if (g != null) g.put("isExchange", Math.max(0, g.getIntValue("isExchange") - (int) Math.round(o.getIntValue("count") * part)));
		o.put("state", state);
		s.notice(buyer.getIntValue("id"), o.getIntValue("type"), st, "您的订单 " + name + " 已退款");
		return Store.ok();
	}

	static JSONObject refundProduct(Store s, JSONObject q) {
		JSONObject st = s.find("stores", "eid", q.get("eid"));
		if (st == null) return Store.fail("noEnt");
		if (ownStore(s, q) == null) return Store.fail("noEntUser");
		JSONObject o = storeOrder(s, q, 16);
		if (o == null || o.getIntValue("state") == 3) return Store.fail("noOrPrd");
		return refund(s, st, o, 3, 1);
	}

	// ---- coupon orders and codes

	static List<JSONObject> codesOf(Store s, JSONObject o) {
		return s.all("codes", c -> o.getString("orderNumber").equals(c.getString("orderNumber")));
	}

	static JSONObject couponOrders(Store s, JSONObject q) {
		List<JSONObject> l = s.all("orders", o -> o.getIntValue("eid") == q.getIntValue("eid") && o.getIntValue("type") == 15);
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.page(l, q)) {
			JSONObject g = s.find("goods", "id", o.get("gid"));
			JSONObject x = Store.pick(o, "orderNumber", "count", "createTime", "state", "costCoin");
			x.put("costMoney", Store.num(o.getDoubleValue("costMoney")));
			x.put("vid", o.getIntValue("gid"));
			x.put("vochersName", g == null ? "" : g.getString("name"));
			x.put("title", g == null ? "" : g.getString("title"));
			x.put("smallPic", g == null ? "" : g.getString("smallPic"));
			JSONArray codes = new JSONArray();
			for (JSONObject c : codesOf(s, o)) {
				JSONObject y = Store.pick(c, "shortNum", "state");
				y.put("voucherName", x.getString("vochersName"));
				y.put("title", x.getString("title"));
				codes.add(y);
			}
			x.put("orderNumList", codes);
			out.add(x);
		}
		JSONObject res = l.isEmpty() ? Store.fail("noOrVou") : Store.ok();
		res.put("entOrVouList", out);
		return res;
	}

	static JSONObject refundCoupon(Store s, JSONObject q) {
		JSONObject st = s.find("stores", "eid", q.get("eid"));
		if (st == null) return Store.fail("noEnt");
		if (ownStore(s, q) == null) return Store.fail("noEntUser");
		JSONObject o = storeOrder(s, q, 15);
		if (o == null) return Store.fail("noOrVou");
		if (o.getIntValue("state") == 2) return Store.fail("isRefund");
		// Codes already used stay used; the unused ones are refunded (CouponRefundActivity marks only those).
		List<JSONObject> codes = codesOf(s, o);
		List<JSONObject> unused = new java.util.ArrayList<>(codes);
		unused.removeIf(c -> c.getIntValue("state") != 0);
		if (!codes.isEmpty() && unused.isEmpty()) return Store.fail("isVerification");
		JSONObject res = refund(s, st, o, 2, codes.isEmpty() ? 1 : (double) unused.size() / codes.size());
		if ("success".equals(res.getString("result"))) {
			for (JSONObject c : unused) c.put("state", 2);
		}
		return res;
	}

	/** The store's issued voucher codes; state 0/1/2 filters, anything else (the app sends 3) lists all. */
	static JSONObject codes(Store s, JSONObject q) {
		int state = q.containsKey("state") ? q.getIntValue("state") : 3;
		List<JSONObject> l = s.all("codes", c -> c.getIntValue("eid") == q.getIntValue("eid") && (state > 2 || c.getIntValue("state") == state));
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject c : Store.page(l, q)) {
			JSONObject g = s.find("goods", "id", c.get("vid"));
			JSONObject x = Store.pick(c, "shortNum", "state", "vid");
			x.put("vochersName", g == null ? "" : g.getString("name"));
			x.put("title", g == null ? "" : g.getString("title"));
			out.add(x);
		}
		return Store.ok("entVoucherList", out);
	}

	/** Redeem a voucher code at the store: it must be this store's and unused. */
	static JSONObject verify(Store s, JSONObject q) {
		JSONObject st = ownStore(s, q);
		if (st == null) return Store.fail("noEnterprise");
		JSONObject c = s.find("codes", "shortNum", q.getString("vcode"));
		if (c == null || c.getIntValue("eid") != st.getIntValue("eid") || c.getIntValue("state") == 2) return Store.fail("noVouchers");
		if (c.getIntValue("state") == 1) return Store.fail("isVerification");
		c.put("state", 1);
		c.put("useTime", Store.now());
		JSONObject g = s.find("goods", "id", c.get("vid"));
		s.notice(c.getIntValue("uid"), 15, st, "您的 " + (g == null ? "代金券" : g.getString("name")) + " 已使用");
		return Store.ok();
	}

	// ---- publishing coupons and products (pending review)

	static JSONObject published(Store s, JSONObject q, int type, String key) {
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.page(s.all("goods", g -> g.getIntValue("eid") == q.getIntValue("eid") && g.getIntValue("type") == type), q)) {
			JSONObject x = Store.pick(g, "smallPic", "title", "intro", "state");
			x.put(type == 15 ? "vid" : "pid", g.getIntValue("id"));
			x.put(type == 15 ? "vochersName" : "productName", g.getString("name"));
			out.add(x);
		}
		return Store.ok(key, out);
	}

	static JSONObject publish(Store s, JSONObject q, int type) {
		JSONObject st = ownStore(s, q);
		String name = q.getString(type == 15 ? "vochersName" : "productName");
		if (st == null || Store.isEmpty(name) || Store.isEmpty(q.getString("title"))) return Store.fail("failure");
		JSONObject g = new JSONObject(true);
		g.put("id", s.nextId("goods", "id"));
		g.put("type", type);
		g.put("eid", st.getIntValue("eid"));
		g.put("title", q.getString("title"));
		g.put("name", name);
		g.put("smallPic", s.saveImage(q.getString("smallPic")));
		JSONArray pics = new JSONArray();
		for (String k : new String[] {"bigPic", "bigPic1", "bigPic2", "bigPic3", "bigPic4", "bigPic5"}) {
			String url = s.saveImage(q.getString(k));
			if (url != null) pics.add(url);
		}
		g.put("picList", pics);
		g.put("detailPicList", new JSONArray());
		g.put("intro", q.getString("intro"));
		g.put("needMoney", q.getDoubleValue("needMoney"));
		g.put("needCoin", q.getIntValue("needCoin"));
		g.put("marketPrice", q.getString("needMoney"));
		// The create screens send the total as exchangeTimes and the per-person number as exchangeCounts;
		// goods keep the stock in exchangeCounts and the per-user limit in exchangeTimes.
		g.put("exchangeCounts", q.getIntValue("exchangeTimes"));
		g.put("isExchange", 0);
		g.put("exchangeTimes", q.getIntValue("exchangeCounts"));
		g.put("startTime", q.getString("startTime"));
		g.put("endTime", q.getString("endTime"));
		g.put("commitment", s.saveImage(q.getString("commitment")));
		g.put("iid", st.getIntValue("iid"));
		g.put("mailingForm", 1);
		g.put("state", 0);
		g.put("createTime", Store.now());
		s.add("goods", g);
		return Store.ok();
	}

	// ---- stores

	static final String[] STORE_TEXT = {"enterpriseName", "iid", "tel", "city", "address", "intro", "ciids", "features"};
	static final String[] STORE_PICS = {"banner", "logo", "qualification", "commitment", "workenvironmental"};

	static void fill(Store s, JSONObject st, JSONObject q) {
		for (String k : STORE_TEXT) {
			// the settings screens send "" for every field they do not change
			if (!Store.isEmpty(q.getString(k))) st.put(k, q.get(k));
		}
		for (String k : STORE_PICS) {
			String url = s.saveImage(q.getString(k));
			if (url != null) st.put(k, url);
		}
	}

	/** Apply to become a merchant: a store under review (entState 0) owned by the user. */
	static JSONObject createStore(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		JSONObject old = u == null ? null : s.find("stores", "uid", u.get("id"));
		if (u == null || (old != null && old.getIntValue("entState") != 2) || Store.isEmpty(q.getString("enterpriseName"))) return Store.fail("failure");
		if (old != null) s.list("stores").remove(old); // a rejected application is replaced by the new one, under its eid
		JSONObject st = new JSONObject(true);
		st.put("eid", old != null ? old.getIntValue("eid") : s.nextId("stores", "eid"));
		st.put("uid", u.getIntValue("id"));
		st.put("star", "5.0");
		st.put("carouselPicArray", new JSONArray());
		st.put("entState", 0);
		st.put("createTime", Store.now());
		for (String k : STORE_TEXT) st.put(k, "");
		fill(s, st, q);
		s.add("stores", st);
		return Store.ok("eid", st.getIntValue("eid"));
	}

	/**
	 * Closing the store account: StoreDelSettingsActivity posts both steps ({eid}, then {eid, content}) to the bare api/ path.
	 * Without "content" an SMS code goes to the owner's phone; with it the code is checked and the store is closed (removed).
	 */
	static JSONObject closeStore(Store s, JSONObject q) {
		JSONObject st = s.find("stores", "eid", q.get("eid"));
		JSONObject u = st == null ? null : s.find("users", "id", st.get("uid"));
		if (u == null) return Store.fail("failure");
		if (!q.containsKey("content")) return Accounts.checkMobile(s, Store.ok("phone", u.getString("mobile")));
		if (Accounts.useCode(s, u.getString("mobile"), q.getString("content")) != null) return Store.fail("failure");
		s.list("stores").remove(st);
		return Store.ok();
	}

	static JSONObject modifyStore(Store s, JSONObject q) {
		JSONObject st = ownStore(s, q);
		if (st == null) return Store.fail("failure");
		fill(s, st, q);
		return Store.ok();
	}

	// ---- jobs: state 1 live, 2 taken down, 3 removed by the platform

	static JSONObject createJob(Store s, JSONObject q) {
		JSONObject st = ownStore(s, q);
		if (st == null || Store.isEmpty(q.getString("recruitTitle"))) return Store.fail("failure");
		JSONObject j = new JSONObject(true);
		j.put("id", s.nextId("jobs", "id"));
		j.putAll(Store.pick(q, "eid", "uid", "recruitTitle", "payScope", "eduRequest", "experRequest", "recruitCount", "sex", "criRequest",
				"limitTime", "scale", "properties", "welfare", "phone"));
		j.put("state", 1);
		j.put("createTime", Store.now());
		s.add("jobs", j);
		return Store.ok();
	}

	static JSONObject jobs(Store s, JSONObject q, int state) {
		List<JSONObject> l = s.all("jobs", j -> j.getIntValue("eid") == q.getIntValue("eid") && j.getIntValue("state") == state);
		Collections.reverse(l);
		JSONArray out = new JSONArray();
		for (JSONObject j : Store.page(l, q)) {
			JSONObject x = Store.pick(j, "id", "endTime");
			x.put("title", j.getString("recruitTitle"));
			x.put("timemessage", j.getString("createTime"));
			out.add(x);
		}
		return Store.ok("riListJson", out);
	}

	static JSONObject job(Store s, JSONObject q) {
		JSONObject j = s.find("jobs", "id", q.get("id"));
		if (j == null) return Store.fail("failure");
		JSONObject st = s.find("stores", "eid", j.get("eid"));
		JSONObject o = Store.ok();
		o.putAll(j);
		o.put("recruitPhone", j.getString("phone"));
		if (st != null) {
			o.putAll(Store.pick(st, "enterpriseName", "address", "logo", "features", "intro"));
			o.put("enterpriseTel", st.getString("tel"));
			JSONObject ind = s.find("industries", "iid", st.get("iid"));
			o.put("industryName", ind == null ? "" : ind.getString("industryName"));
		}
		return o;
	}

	/** Takes down the store's jobs whose ids are listed comma-joined in "id"; none is changed if one is not the store's. */
	static JSONObject takeDownJob(Store s, JSONObject q) {
		List<JSONObject> jobs = new ArrayList<>();
		for (String id : q.getString("id").split(",")) {
			JSONObject j = s.find("jobs", "id", id.trim());
			if (j == null || j.getIntValue("eid") != q.getIntValue("eid")) return Store.fail("failure");
			jobs.add(j);
		}
		for (JSONObject j : jobs) {
			j.put("state", 2);
			j.put("endTime", Store.now());
		}
		return Store.ok();
	}
}
