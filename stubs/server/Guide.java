/* Part of the stand-in for the app's backend (stubs/server): shopping guide (categories, articles, Taobao/Tmall goods). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class Guide {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("shoppingGuide/guideType", (s, q) -> Store.ok("gListJson", s.list("guideTypes")));
		r.put("shoppingGuide/articleList", Guide::articles);
		r.put("shoppingGuide/articleDetail", (s, q) -> {
			JSONObject a = s.find("articles", "gaid", q.get("gaid"));
			if (a == null) return Store.fail("failure");
			JSONObject o = Store.ok();
			o.putAll(Store.pick(a, "gaid", "smallPic", "title", "intro"));
			return o;
		});
		r.put("shoppingGuide/goodDetail", (s, q) -> {
			JSONObject g = s.find("guideGoods", "id", q.get("id"));
			if (g == null) return Store.fail("failure");
			JSONObject o = Store.ok();
			o.putAll(g);
			return o;
		});
		r.put("shoppingGuide/searchGuide", Guide::search);
	}

	static JSONObject articles(Store s, JSONObject q) {
		List<JSONObject> l = s.all("articles", a -> a.getString("typeId").equals(q.getString("typeId")));
		JSONArray out = new JSONArray();
		for (JSONObject a : Store.page(l, q)) out.add(Store.pick(a, "gaid", "title", "coverPic", "smallPic", "intro"));
		JSONObject o = l.isEmpty() ? Store.fail("noArticleList") : Store.ok();
		o.put("aListJson", out);
		return o;
	}

	/** Guide goods as list rows and favourites show them. */
	static JSONObject item(JSONObject g) {
		JSONObject o = Store.pick(g, "id", "title", "intro", "price", "smallPic", "star", "size", "pid");
		o.put("pic", g.getString("smallPic"));
		o.put("name", g.getString("title"));
		o.put("needMoney", Store.num(g.getDoubleValue("price")));
		o.put("needCoin", 0);
		return o;
	}

	static JSONObject search(Store s, JSONObject q) {
		String word = q.getString("content");
		List<JSONObject> l = s.all("guideGoods", g -> Store.contains(g.getString("title"), word) || Store.contains(g.getString("intro"), word));
		JSONArray out = new JSONArray();
		for (JSONObject g : Store.page(l, q)) out.add(item(g));
		JSONObject o = l.isEmpty() ? Store.fail("noGoodsList") : Store.ok();
		o.put("sListJson", out);
		return o;
	}
}
