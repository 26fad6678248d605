/* Part of the stand-in for the app's backend (stubs/server): home page, ads, red-packet rounds, rankings, cities, messages. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Home {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("homePage/getHomeRPList", Home::rpList);
		r.put("homePage/homeToAnswer", Home::toAnswer);
		r.put("homePage/homeRanking", Home::ranking);
		r.put("homePage/homeDiscount", Home::discount);
		r.put("focus/getAdv", (s, q) -> Store.ok("advListJson", ads(s, q.getIntValue("positionId"))));
		r.put("focus/countClick", Home::countClick);
		r.put("focus/specialAdv", (s, q) -> {
			JSONArray a = ads(s, q.getIntValue("positionId"));
			return a.isEmpty() ? Store.fail("failure") : Store.ok("advpic", a.getJSONObject(0).getString("advPic"));
		});
		r.put("pic/home", (s, q) -> Store.ok("data", ads(s, 14)));
		r.put("screen/pics", (s, q) -> Store.ok("screenPicList", s.list("screenPics")));
		r.put("button/getButAndroid", (s, q) -> Store.ok("advListJson", s.list("buttons")));
		r.put("area/cityList", Home::cityList);
		r.put("area/efhw", (s, q) -> efhw(s, new JSONObject()));
		r.put("area/efhwChange", Home::efhw);
		r.put("area/efhwProduct", Home::efhwProduct);
		r.put("notice/list", Home::notices);
		r.put("systemMsg/onsales", Home::onsales);
		r.put("systemMsg/userTradingHistory", Home::tradings);
	}

	/** Today's red-packet rounds in the city (all rounds when no city), with what is left of each. */
	static JSONObject rpList(Store s, JSONObject q) {
		String city = q.getString("city");
		String day = Store.day();
		JSONArray out = new JSONArray();
		for (JSONObject round : s.all("rpRounds", x -> Store.isEmpty(city) || city.equals(x.getString("city")))) {
			int grabbed = s.all("rpGrabs", g -> g.getIntValue("esid") == round.getIntValue("esid") && g.getString("drawtime").startsWith(day)).size();
			JSONObject o = new JSONObject(true);
			o.put("esid", round.getString("esid"));
			o.put("eid", round.getString("eid"));
			o.put("ifIn", !Store.isEmpty(city) && city.equals(round.getString("city")));
			o.put("reduceCount", Math.max(0, round.getIntValue("totalCount") - grabbed));
			o.put("totalCount", round.getIntValue("totalCount"));
			o.put("startTimeStr", round.getString("startTime"));
			out.add(o);
		}
		return Store.ok("rListJson", out);
	}

	/** Quiz questions the user has not answered yet and whose answer budget is not used up. */
	static JSONObject toAnswer(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		JSONArray out = new JSONArray();
		for (JSONObject x : Questions.open(s, u)) {
			JSONObject o = Store.pick(x, "qid", "quadranglePic", "coin");
			o.put("entName", Catalogue.storeName(s, x.getIntValue("eid")));
			out.add(o);
		}
		return Store.ok("qListJson", out);
	}

	/** Leaderboards by red packets grabbed and by snatch ("mining") count, plus the user's own place in each. */
	static JSONObject ranking(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : s.list("users")) {
			JSONObject x = (JSONObject) o;
			int id = x.getIntValue("id");
			JSONObject row = new JSONObject(true);
			row.put("uid", id);
			row.put("logo", x.getString("headPortrait"));
			row.put("username", x.getString("nickname"));
			row.put("total_rp_count", s.all("rpGrabs", g -> g.getIntValue("userid") == id).size());
			row.put("total_wk_count", s.all("snatches", g -> g.getIntValue("userid") == id).size());
			rows.add(row);
		}
		JSONObject out = Store.ok();
		for (String k : new String[] {"rp", "wk"}) {
			String key = "total_" + k + "_count";
			List<JSONObject> sorted = new ArrayList<>(rows);
			sorted.removeIf(x -> x.getIntValue(key) == 0);
			sorted.sort(Comparator.comparingInt((JSONObject x) -> -x.getIntValue(key)));
			int rank = 0, count = 0;
			for (int i = 0; i < sorted.size(); i++) {
				if (u != null && sorted.get(i).getIntValue("uid") == u.getIntValue("id")) {
					rank = i + 1;
					count = sorted.get(i).getIntValue(key);
				}
			}
			out.put(k.equals("rp") ? "rListJson" : "wkListJson", new JSONArray(new ArrayList<Object>(sorted.subList(0, Math.min(10, sorted.size())))));
			out.put(k.equals("rp") ? "userRpRank" : "userWkRank", rank);
			out.put(k.equals("rp") ? "robCount" : "wkCount", count);
		}
		return out;
	}

	/** Products with the biggest markdown from market price, paged. */
	static JSONObject discount(Store s, JSONObject q) {
		List<JSONObject> l = Catalogue.goods(s, 16);
		l.sort(Comparator.comparingDouble(g -> g.getDoubleValue("needMoney") / Math.max(0.01, g.getDoubleValue("marketPrice"))));
		return Store.ok("pListJson", Catalogue.items(s, Store.page(l, q)));
	}

	/** The ads of a slot, in order; advId (NEW) and id (OLD) both carry the target item id. */
	static JSONArray ads(Store s, int position) {
		JSONArray out = new JSONArray();
		for (JSONObject a : s.all("ads", x -> x.getIntValue("positionId") == position)) {
			JSONObject o = Store.pick(a, "advPic", "jumpType", "advId", "eid", "uid", "describ");
			o.put("id", a.getIntValue("advId"));
			out.add(o);
		}
		return out;
	}

	static JSONObject countClick(Store s, JSONObject q) {
		JSONObject c = Store.pick(q, "advId", "eid", "uid", "userid", "gaid");
		c.put("createTime", Store.now());
		s.add("adClicks", c);
		return Store.ok("clicks", s.all("adClicks", x -> q.getString("advId") != null && q.getString("advId").equals(x.getString("advId"))).size());
	}

	/** "城市名-pinyin" strings, sorted by the pinyin part. */
	static JSONObject cityList(Store s, JSONObject q) {
		List<String> cities = new ArrayList<>();
		for (Object c : s.list("cities")) cities.add((String) c);
		cities.sort(Comparator.comparing(c -> c.substring(c.indexOf('-') + 1)));
		return Store.ok("cityList", cities);
	}

	/** The five category banners: the first set, or the set holding pictures start..end (five pictures a set). */
	static JSONObject efhw(Store s, JSONObject q) {
		int set = q.get("start") == null ? 0 : (q.getIntValue("start") - 1) / 5;
		if (set < 0 || set >= s.list("efhw").size()) return Store.fail("noefhw");
		JSONObject o = Store.ok();
		o.putAll(s.list("efhw").getJSONObject(set));
		return o;
	}

	/** Coupons and products of one category (1 eat, 2 clothing, 3 house, 4 walk, 5 week) at stores in the given address's city. */
	static JSONObject efhwProduct(Store s, JSONObject q) {
		String address = q.getString("localAddress");
		int category = q.getIntValue("category");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : Catalogue.goods(s, 0)) {
			JSONObject st = s.find("stores", "eid", g.get("eid"));
			if ((g.getIntValue("type") == 15 || g.getIntValue("type") == 16) && (category == 0 || g.getIntValue("category") == category)
					&& (Store.isEmpty(address) || (st != null && address.contains(st.getString("city"))))) {
				l.add(g);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.page(l, q)) {
			JSONObject o = Catalogue.item(s, g);
			o.put("exchangeCount", g.getIntValue("isExchange"));
			out.add(o);
		}
		return Store.ok("efhwLis", out);
	}

	static JSONObject notices(Store s, JSONObject q) {
		return Store.ok("data", new JSONArray(Store.page(s.list("notices"), q)));
	}

	/** Promotions pushed by stores, with the store name. */
	static JSONObject onsales(Store s, JSONObject q) {
		JSONArray out = new JSONArray();
		for (Object o : Store.page(s.list("onsales"), q)) {
			JSONObject m = ((JSONObject) o).clone();
			m.put("enterpriseName", Catalogue.storeName(s, m.getIntValue("eid")));
			out.add(m);
		}
		return Store.ok("onsales", out);
	}

	/** The user's trade notices (one per order or order change), newest first. */
	static JSONObject tradings(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		return Store.ok("tradings", new JSONArray(new ArrayList<Object>(Store.page(s.all("tradings", m -> m.getIntValue("uid") == u.getIntValue("id")), q))));
	}
}
