/* Part of the stand-in for the app's backend (stubs/server): coupons (15), products (16), search, recommendations, store pages. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Catalogue {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("product/productDetail", (s, q) -> detail(s, s.find("goods", "id", q.get("pid")), 16, q));
		r.put("vouchers/vouchersDetail", (s, q) -> detail(s, s.find("goods", "id", q.get("vid")), 15, q));
		r.put("product/newProduct", (s, q) -> Store.ok("pListJson", items(s, Store.page(sorted(goods(s, 16), "createTime"), q))));
		r.put("product/hotProduct", (s, q) -> Store.ok("pListJson", items(s, Store.page(sorted(goods(s, 16), "isExchange"), q))));
		r.put("product/allGoods", (s, q) -> {
			List<JSONObject> l = goods(s, 15);
			l.addAll(goods(s, 16));
			return Store.ok("pListJson", items(s, Store.page(sorted(l, "createTime"), q)));
		});
		r.put("product/productList", (s, q) -> Store.ok("productList", items(s, Store.page(goods(s, 16), q))));
		r.put("vouchers/voucherList", (s, q) -> Store.ok("voucherList", items(s, Store.page(goods(s, 15), q))));
		r.put("vouchers/freeVoucherList", Catalogue::freeVouchers);
		r.put("goodSearch/getGoodsSearch", Catalogue::filters);
		r.put("goodSearch/searchGoodsByCondition", Catalogue::byCondition);
		r.put("goodSearch/searchVouchersByContent", (s, q) -> Store.ok("vouJson", items(s, Store.page(search(goods(s, 15), q.getString("content")), q))));
		r.put("goodSearch/searchProductByContent", (s, q) -> Store.ok("proJson", items(s, Store.page(search(goods(s, 16), q.getString("content")), q))));
		r.put("goodSearch/searchGoodsByContent", (s, q) -> {
			JSONObject o = Store.ok("proJson", items(s, Store.page(search(goods(s, 16), q.getString("content")), q)));
			o.put("vouJson", items(s, Store.page(search(goods(s, 15), q.getString("content")), q)));
			return o;
		});
		r.put("searchm/hotSearchAll", (s, q) -> Store.ok("hsListJson", new JSONArray(Store.page(s.list("hotWords"), q))));
		r.put("searchm/hotSearch", (s, q) -> {
			JSONArray out = new JSONArray();
			for (Object w : s.list("hotWords")) {
				JSONObject o = new JSONObject();
				o.put("message", w);
				out.add(o);
			}
			return Store.ok("hsListJson", out);
		});
		r.put("searchm/searchByType", Catalogue::storesByType);
		r.put("searchm/detailSearch", Catalogue::storeSearch);
		r.put("guess/guessLike", Catalogue::guessLike);
		r.put("guess/similarPro", Catalogue::similar);
		r.put("enterprise/enterpriseMsg", Catalogue::storeHome);
		r.put("enterprise/index", (s, q) -> Store.ok("productList", items(s, top(sorted(storeGoods(s, q), "isExchange"), 6))));
		r.put("enterprise/newActivity", (s, q) -> Store.ok("productList", items(s, sorted(storeGoods(s, q), "isExchange"))));
		r.put("enterprise/allProduct", (s, q) -> Store.ok("productList", items(s, Store.page(storeGoods(s, q), q))));
		r.put("enterprise/coinProduct", (s, q) -> {
			List<JSONObject> l = storeGoods(s, q);
			l.removeIf(g -> g.getDoubleValue("needMoney") > 0);
			return Store.ok("productList", items(s, l));
		});
		r.put("enterprise/everydayProduct", (s, q) -> {
			String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
			List<JSONObject> l = storeGoods(s, q), y = storeGoods(s, q);
			l.removeIf(g -> !g.getString("createTime").startsWith(Store.day()));
			y.removeIf(g -> !g.getString("createTime").startsWith(yesterday));
			JSONObject o = Store.ok("toListJson", items(s, l));
			o.put("yeListJson", items(s, y));
			return o;
		});
		r.put("enterprise/industrys", (s, q) -> {
			JSONArray out = new JSONArray();
			for (JSONObject i : s.all("industries", x -> x.getIntValue("pid") == q.getIntValue("pid"))) out.add(Store.pick(i, "iid", "industryName"));
			return Store.ok("industry", out);
		});
	}

	// ---- goods and how they are shown

	/** Approved goods of a type (0 = every type), in seed order. */
	static List<JSONObject> goods(Store s, int type) {
		return s.all("goods", g -> (type == 0 || g.getIntValue("type") == type) && g.getIntValue("state") == 1);
	}

	static List<JSONObject> storeGoods(Store s, JSONObject q) {
		List<JSONObject> l = goods(s, 15);
		l.addAll(goods(s, 16));
		l.removeIf(g -> g.getIntValue("eid") != q.getIntValue("eid"));
		return l;
	}

	static List<JSONObject> sorted(List<JSONObject> l, String key) {
		if ("isExchange".equals(key)) l.sort(Comparator.comparingInt((JSONObject g) -> -g.getIntValue(key)));
		else l.sort(Comparator.comparing((JSONObject g) -> g.getString(key), Comparator.nullsLast(Comparator.reverseOrder())));
		return l;
	}

	static <T> List<T> top(List<T> l, int n) {
		return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
	}

	static List<JSONObject> search(List<JSONObject> l, String word) {
		l.removeIf(g -> !(Store.contains(g.getString("name"), word) || Store.contains(g.getString("title"), word) || Store.contains(g.getString("intro"), word)));
		return l;
	}

	static String storeName(Store s, int eid) {
		JSONObject st = s.find("stores", "eid", eid);
		return st == null ? "" : st.getString("enterpriseName");
	}

	/** Average star of the top-level comments on an item or store (type 20), else the store's own star. */
	static String star(Store s, int type, int id, int eid) {
		double sum = 0;
		int n = 0;
		for (JSONObject c : s.all("comments", c -> c.getIntValue("type") == type && c.getIntValue("id") == id && c.getIntValue("parent") == 0)) {
			sum += c.getDoubleValue("star");
			n++;
		}
		if (n == 0) {
			JSONObject st = s.find("stores", "eid", eid);
			return st == null ? "5.0" : st.getString("star");
		}
		return String.format("%.1f", sum / n);
	}

	/** One goods record as list rows want it, with every key the list beans read (id, pid/vid/wid, pic/smallPic, names...). */
	static JSONObject item(Store s, JSONObject g) {
		int type = g.getIntValue("type");
		JSONObject o = new JSONObject(true);
		o.put("id", g.getIntValue("id"));
		o.put(type == 15 ? "vid" : type == 16 ? "pid" : "wid", g.getIntValue("id"));
		o.put("type", type);
		o.put("eid", g.getString("eid"));
		o.put("smallPic", g.getString("smallPic"));
		o.put("pic", g.getString("smallPic"));
		o.put("quadranglePic", g.getString("smallPic"));
		o.put("title", g.getString("title"));
		o.put("name", g.getString("name"));
		o.put(type == 15 ? "vochersName" : "productName", g.getString("name"));
		o.put("intro", g.getString("intro"));
		o.put("describ", g.getString("describ") == null ? g.getString("intro") : g.getString("describ"));
		o.put("needMoney", Store.num(g.getDoubleValue("needMoney")));
		o.put("needCoin", g.getIntValue("needCoin"));
		o.put("marketPrice", g.getString("marketPrice"));
		o.put("exchangeCounts", g.getIntValue("exchangeCounts") - g.getIntValue("isExchange"));
		String name = storeName(s, g.getIntValue("eid"));
		o.put("enterpriseName", name);
		o.put("enterName", name);
		o.put("star", star(s, type, g.getIntValue("id"), g.getIntValue("eid")));
		if (type == 17 || type == 18) {
			o.put("faceValue", Store.num(g.getDoubleValue("faceValue")));
			o.put("payType", g.getIntValue("payType"));
		}
		return o;
	}

	static JSONArray items(Store s, List<JSONObject> l) {
		JSONArray out = new JSONArray();
		for (JSONObject g : l) out.add(item(s, g));
		return out;
	}

	/** Coupon / product detail: pictures, prices, stock (exchangeCounts total, isExchange taken), store, comment count. */
	static JSONObject detail(Store s, JSONObject g, int type, JSONObject q) {
		if (g == null || g.getIntValue("type") != type) return Store.fail("failure");
		JSONObject o = Store.ok();
		o.putAll(item(s, g));
		o.put("exchangeCounts", g.getIntValue("exchangeCounts"));
		o.put("isExchange", g.getIntValue("isExchange"));
		o.put("totalSale", g.getIntValue("isExchange"));
		o.put("exchangeTimes", g.getIntValue("exchangeTimes"));
		o.put("picList", g.getJSONArray("picList") == null ? new JSONArray() : g.getJSONArray("picList"));
		o.put("detailPicList", g.getJSONArray("detailPicList") == null ? new JSONArray() : g.getJSONArray("detailPicList"));
		o.put("bigPic", o.getJSONArray("picList").isEmpty() ? g.getString("smallPic") : o.getJSONArray("picList").getString(0));
		o.put("commentNum", s.all("comments", c -> c.getIntValue("type") == type && c.getIntValue("id") == g.getIntValue("id") && c.getIntValue("parent") == 0).size());
		o.put("mailingForm", g.getIntValue("mailingForm"));
		o.put("startTime", g.getString("startTime"));
		o.put("endTime", g.getString("endTime"));
		o.put("url", "http://api.app-server.example/mqscreenthird/m/share/goods.html?type=" + type + "&id=" + g.getIntValue("id"));
		JSONObject st = s.find("stores", "eid", g.get("eid"));
		if (st != null) {
			o.put("enterprisePic", st.getString("logo"));
			o.put("enterpriseTel", st.getString("tel"));
			o.put("enterpriseAddress", st.getString("address"));
		}
		return o;
	}

	static JSONObject freeVouchers(Store s, JSONObject q) {
		String address = q.getString("localAddress");
		List<JSONObject> l = goods(s, 15);
		l.removeIf(g -> g.getDoubleValue("needMoney") > 0 || g.getIntValue("needCoin") > 0
				|| (q.getIntValue("category") > 0 && g.getIntValue("category") != q.getIntValue("category"))
				|| (!Store.isEmpty(address) && !address.contains(city(s, g))));
		return Store.ok("voucherList", items(s, Store.page(l, q)));
	}

	static String city(Store s, JSONObject g) {
		JSONObject st = s.find("stores", "eid", g.get("eid"));
		return st == null ? "-" : st.getString("city");
	}

	static JSONObject filters(Store s, JSONObject q) {
		JSONObject o = Store.ok("atListJson", s.list("areas"));
		JSONArray in = new JSONArray();
		for (JSONObject i : s.all("industries", x -> x.getIntValue("pid") == 0)) in.add(Store.pick(i, "iid", "industryName"));
		o.put("inListJson", in);
		o.put("citListJson", s.list("priceBands"));
		return o;
	}

	/** Coupons or products filtered by distance from a point (scope in metres), industry and coin price (-1 = any). */
	static JSONObject byCondition(Store s, JSONObject q) {
		int iid = q.getIntValue("iid"), min = q.getIntValue("min"), max = q.getIntValue("max");
		String scope = q.getString("scope");
		List<JSONObject> l = goods(s, q.getIntValue("type"));
		l.removeIf(g -> {
			if (iid > 0 && g.getIntValue("iid") != iid) return true;
			if (min >= 0 && q.containsKey("min") && g.getIntValue("needCoin") < min) return true;
			if (max >= 0 && q.containsKey("max") && g.getIntValue("needCoin") > max) return true;
			if (!Store.isEmpty(scope) && !Store.isEmpty(q.getString("latitude"))) {
				JSONObject st = s.find("stores", "eid", g.get("eid"));
				return st == null || distance(q.getDoubleValue("latitude"), q.getDoubleValue("longitude"),
						st.getDoubleValue("latitude"), st.getDoubleValue("longitude")) > Double.parseDouble(scope);
			}
			return false;
		});
		return Store.ok("goodsJson", items(s, Store.page(l, q)));
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- stores

	static List<JSONObject> liveStores(Store s) {
		return s.all("stores", x -> x.getIntValue("entState") == 1 || x.getIntValue("entState") == 3);
	}

	static JSONObject shop(JSONObject st) {
		JSONObject o = Store.pick(st, "eid", "logo", "intro", "longitude", "latitude", "star", "address", "city", "tel");
		o.put("eid", st.getIntValue("eid"));
		o.put("eName", st.getString("enterpriseName"));
		o.put("enterpriseName", st.getString("enterpriseName"));
		return o;
	}

	static JSONObject shops(List<JSONObject> l, JSONObject q) {
		List<JSONObject> page = Store.page(l, q);
		JSONArray out = new JSONArray();
		for (JSONObject st : page) out.add(shop(st));
		JSONObject o = page.isEmpty() ? Store.fail("noEnterprise") : Store.ok();
		o.put("eListJson", out);
		o.put("count", l.size());
		return o;
	}

	/** Stores by city ("" = all) and industry ("" = all; a top-level iid also matches its sub-industries). */
	static JSONObject storesByType(Store s, JSONObject q) {
		String city = q.getString("city"), iid = q.getString("iid");
		List<JSONObject> l = liveStores(s);
		l.removeIf(st -> {
			if (!Store.isEmpty(city) && !city.equals(st.getString("city"))) return true;
			if (Store.isEmpty(iid) || "-1".equals(iid) || "0".equals(iid)) return false;
			if (iid.equals(st.getString("iid"))) return false;
			for (String c : String.valueOf(st.getString("ciids")).split(",")) {
				if (iid.equals(c.trim())) return false;
			}
			return true;
		});
		return shops(l, q);
	}

	static JSONObject storeSearch(Store s, JSONObject q) {
		String word = q.getString("message");
		List<JSONObject> l = liveStores(s);
		l.removeIf(st -> !(Store.contains(st.getString("enterpriseName"), word) || Store.contains(st.getString("intro"), word)));
		return shops(l, q);
	}

	/** Store home: profile, pictures, counts of all / new today / selling items, industry names. */
	static JSONObject storeHome(Store s, JSONObject q) {
		JSONObject st = s.find("stores", "eid", q.get("eid"));
		if (st == null) return Store.fail("failure");
		JSONObject o = Store.ok();
		o.putAll(st);
		o.remove("uid");
		o.put("feature", st.getString("features"));
		o.put("star", star(s, 20, st.getIntValue("eid"), st.getIntValue("eid")));
		List<JSONObject> l = storeGoods(s, q);
		o.put("allCount", l.size());
		o.put("everyCount", s.all("goods", g -> g.getIntValue("eid") == st.getIntValue("eid") && g.getString("createTime").startsWith(Store.day())).size());
		o.put("hotCount", s.all("goods", g -> g.getIntValue("eid") == st.getIntValue("eid") && g.getIntValue("isExchange") > 0).size());
		JSONObject ind = s.find("industries", "iid", st.get("iid"));
		o.put("industryName", ind == null ? "" : ind.getString("industryName"));
		JSONObject child = s.find("industries", "iid", String.valueOf(st.getString("ciids")).split(",")[0]);
		o.put("chlidIndustryName", child == null ? "" : child.getString("industryName"));
		o.put("url", "http://api.app-server.example/mqscreenthird/m/share/store.html?eid=" + st.getIntValue("eid"));
		JSONObject u = s.user(q);
		o.put("shopFav", u != null && Social.shopFav(s, u, st.getIntValue("eid")) ? 1 : 2);
		return o;
	}

	// ---- recommendations

	/** Coupons and products the user has not ordered, those in industries the user favoured or bought first, then by sales. */
	static JSONObject guessLike(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		Set<Integer> owned = new HashSet<>(), liked = new HashSet<>();
		if (u != null) {
			for (JSONObject o : s.all("orders", o -> o.getIntValue("uid") == u.getIntValue("id"))) {
				owned.add(o.getIntValue("gid"));
				JSONObject g = s.find("goods", "id", o.get("gid"));
				if (g != null) liked.add(g.getIntValue("iid"));
			}
			for (JSONObject f : s.all("favorites", f -> f.getIntValue("uid") == u.getIntValue("id"))) {
				JSONObject g = s.find("goods", "id", f.get("id"));
				if (g != null) liked.add(g.getIntValue("iid"));
			}
		}
		List<JSONObject> l = sorted(goods(s, 15), "isExchange");
		l.addAll(sorted(goods(s, 16), "isExchange"));
		l.removeIf(g -> owned.contains(g.getIntValue("id")));
		l.sort(Comparator.comparingInt(g -> liked.contains(g.getIntValue("iid")) ? 0 : 1));
		JSONObject o = l.isEmpty() ? Store.fail("noList") : Store.ok();
		o.put("GYLListJson", items(s, Store.page(l, q)));
		return o;
	}

	/** Items like a given one (same industry, not itself); iid 0 gives the best sellers of all. */
	static JSONObject similar(Store s, JSONObject q) {
		JSONObject self = s.find("goods", "id", q.get("iid"));
		List<JSONObject> l = goods(s, 15);
		l.addAll(goods(s, 16));
		if (self != null) l.removeIf(g -> g == self || g.getIntValue("iid") != self.getIntValue("iid"));
		return Store.ok("GYLListJson", items(s, top(sorted(l, "isExchange"), 10)));
	}
}
