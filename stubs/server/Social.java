/* Part of the stand-in for the app's backend (stubs/server): favourites (items and stores) and comments with replies. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Social {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("favorites/favList", Social::favList);
		r.put("favorites/addFav", Social::addFav);
		r.put("favorites/delFav", Social::delFav);
		r.put("favorites/FavShopList", Social::shopList);
		r.put("favorites/addShopFav", Social::addShopFav);
		r.put("favorites/delShopFav", Social::delShopFav);
		r.put("comment/commentList", Social::comments);
		r.put("comment/createComment", Social::createComment);
		r.put("comment/createSecondComment", Social::reply);
		r.put("comment/createReply", Social::reply);
	}

	/** The item a favourite or comment points at: goods (15/16), a question (19), a store (20) or shopping-guide goods (21). */
	static JSONObject target(Store s, int type, Object id) {
		if (type == 19) return s.find("questions", "qid", id);
		if (type == 20) return s.find("stores", "eid", id);
		if (type == 21) return s.find("guideGoods", "id", id);
		JSONObject g = s.find("goods", "id", id);
		return g != null && g.getIntValue("type") == type ? g : null;
	}

	// ---- favourites

	static JSONObject favList(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		int type = q.getIntValue("type");
		JSONArray out = new JSONArray();
		for (JSONObject f : s.all("favorites", f -> f.getIntValue("uid") == u.getIntValue("id") && f.getIntValue("type") == type)) {
			JSONObject t = target(s, type, f.get("id"));
			if (t == null) continue;
			JSONObject o = type == 21 ? Guide.item(t) : Catalogue.item(s, t);
			if (type == 21) o.remove("pid"); // the Taobao item id: the app reads favourites as goods, whose pid is an int
			o.put("fid", f.getIntValue("id"));
			out.add(o);
		}
		return Store.ok("productList", out);
	}

	static JSONObject addFav(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		int type = q.getIntValue("type");
		if (target(s, type, q.get("id")) == null) return Store.fail("failure");
		if (s.all("favorites", f -> same(f, u, q)).isEmpty()) {
			JSONObject f = new JSONObject(true);
			f.put("uid", u.getIntValue("id"));
			f.put("type", type);
			f.put("id", q.getIntValue("id"));
			s.add("favorites", f);
		}
		return Store.ok();
	}

	static JSONObject delFav(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		s.list("favorites").removeAll(s.all("favorites", f -> same(f, u, q)));
		return Store.ok();
	}

	private static boolean same(JSONObject f, JSONObject u, JSONObject q) {
		return f.getIntValue("uid") == u.getIntValue("id") && f.getIntValue("type") == q.getIntValue("type") && f.getIntValue("id") == q.getIntValue("id");
	}

	static boolean shopFav(Store s, JSONObject u, int eid) {
		return !s.all("shopFavs", f -> f.getIntValue("uid") == u.getIntValue("id") && f.getIntValue("eid") == eid).isEmpty();
	}

	static JSONObject shopList(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONArray out = new JSONArray();
		for (JSONObject f : s.all("shopFavs", f -> f.getIntValue("uid") == u.getIntValue("id"))) {
			JSONObject st = s.find("stores", "eid", f.get("eid"));
			if (st != null) out.add(Catalogue.shop(st));
		}
		return Store.ok("shopList", out);
	}

	static JSONObject addShopFav(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		if (s.find("stores", "eid", q.get("eid")) == null) return Store.fail("failure");
		if (!shopFav(s, u, q.getIntValue("eid"))) {
			JSONObject f = new JSONObject(true);
			f.put("uid", u.getIntValue("id"));
			f.put("eid", q.getIntValue("eid"));
			s.add("shopFavs", f);
		}
		return Store.ok();
	}

	static JSONObject delShopFav(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		s.list("shopFavs").removeAll(s.all("shopFavs", f -> f.getIntValue("uid") == u.getIntValue("id") && f.getIntValue("eid") == q.getIntValue("eid")));
		return Store.ok();
	}

	// ---- comments

	private static JSONObject show(Store s, JSONObject c) {
		JSONObject o = Store.pick(c, "cid", "content", "createTime", "star", "beReplyName");
		JSONObject u = s.find("users", "id", c.get("userid"));
		o.put("userid", c.getString("userid"));
		o.put("username", u == null ? "" : u.getString("nickname"));
		o.put("logo", u == null ? "" : u.getString("headPortrait"));
		if (!o.containsKey("beReplyName")) o.put("beReplyName", "");
		return o;
	}

	/** Top-level comments on an item or store, newest first, each with its replies (oldest first). */
	static JSONObject comments(Store s, JSONObject q) {
		int type = q.getIntValue("type");
		int id = q.containsKey("id") ? q.getIntValue("id") : q.getIntValue("vid");
		List<JSONObject> top = s.all("comments", c -> c.getIntValue("type") == type && c.getIntValue("id") == id && c.getIntValue("parent") == 0);
		Collections.reverse(top);
		JSONArray out = new JSONArray();
		for (JSONObject c : Store.page(top, q)) {
			JSONObject o = show(s, c);
			JSONArray replies = new JSONArray();
			for (JSONObject r : s.all("comments", r -> r.getIntValue("parent") == c.getIntValue("cid"))) replies.add(show(s, r));
			o.put("secCommentList", replies);
			o.put("eid", c.getIntValue("type") == 20 ? id : 0);
			out.add(o);
		}
		JSONObject o = Store.ok("commentList", out);
		o.put("commentNum", top.size());
		return o;
	}

	private static JSONObject newComment(Store s, JSONObject u, JSONObject q, int parent) {
		JSONObject c = new JSONObject(true);
		c.put("cid", s.nextId("comments", "cid"));
		c.put("type", q.getIntValue("type"));
		c.put("id", q.getIntValue("id"));
		c.put("userid", u.getIntValue("id"));
		c.put("star", parent == 0 ? (Store.isEmpty(q.getString("star")) ? "5.0" : q.getString("star")) : "0");
		c.put("content", q.getString("content"));
		c.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		c.put("parent", parent);
		if (q.containsKey("beReplyName")) {
			c.put("beReplyName", q.getString("beReplyName"));
			c.put("beReplyUid", q.getString("beReplyUid"));
		}
		return s.add("comments", c);
	}

	/** A rated top-level comment (its text may be empty); one per user per item. */
	static JSONObject createComment(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		int type = q.getIntValue("type"), id = q.getIntValue("id");
		if (target(s, type, id) == null) return Store.fail("failure");
		if (!s.all("comments", c -> c.getIntValue("type") == type && c.getIntValue("id") == id && c.getIntValue("parent") == 0
				&& c.getIntValue("userid") == u.getIntValue("id")).isEmpty()) {
			return Store.fail("repeat");
		}
		newComment(s, u, q, 0);
		return Store.ok();
	}

	/** A reply under comment cid (createReply also names the reply it answers). */
	static JSONObject reply(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject parent = s.find("comments", "cid", q.get("cid"));
		if (parent == null || Store.isEmpty(q.getString("content"))) return Store.fail("failure");
		if (parent.getIntValue("parent") != 0) parent = s.find("comments", "cid", parent.get("parent"));
		q.put("type", parent.getIntValue("type"));
		q.put("id", parent.getIntValue("id"));
		newComment(s, u, q, parent.getIntValue("cid"));
		return Store.ok();
	}
}
