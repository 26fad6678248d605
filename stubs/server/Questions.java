/* Part of the stand-in for the app's backend (stubs/server): sponsors' quiz questions that pay coins for a right answer. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class Questions {
	static void routes(Map<String, StubServer.Handler> r) {
		r.put("entQue/extQuestionList", Questions::list);
		r.put("entQue/getQListByEid", Questions::list);
		r.put("entQue/deepAnswer", Questions::detail);
		r.put("entQue/extension", Questions::detail);
		r.put("entQue/answerQuestion", Questions::answer);
		r.put("entQue/addTask", Questions::addTask);
		r.put("entQue/enterpriseExtQueList", Questions::storeList);
		r.put("entQue/createEnterpriseQue", Questions::create);
	}

	static boolean answered(Store s, JSONObject u, JSONObject question) {
		return u != null && !s.all("answers", a -> a.getIntValue("uid") == u.getIntValue("id") && a.getIntValue("qid") == question.getIntValue("qid")
				&& a.getBooleanValue("right")).isEmpty();
	}

	/** Live questions with answer budget left. */
	static List<JSONObject> live(Store s) {
		return s.all("questions", x -> x.getIntValue("state") == 1 && x.getIntValue("canAnswerCounts") > 0);
	}

	/** Live questions the user has not yet answered right. */
	static List<JSONObject> open(Store s, JSONObject u) {
		List<JSONObject> l = live(s);
		l.removeIf(x -> answered(s, u, x));
		return l;
	}

	/** Questions (of one store when eid > 0) with the store name, the user's store-favourite flag (1/2) and answer state (1 done, 2 open). */
	static JSONObject list(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		int eid = q.getIntValue("eid");
		List<JSONObject> l = live(s);
		if (eid > 0) l.removeIf(x -> x.getIntValue("eid") != eid);
		JSONArray out = new JSONArray();
		for (JSONObject x : Store.page(l, q)) {
			JSONObject o = Store.pick(x, "qid", "eid", "questionsPic", "coin", "title");
			o.put("entName", Catalogue.storeName(s, x.getIntValue("eid")));
			o.put("shopFav", u != null && Social.shopFav(s, u, x.getIntValue("eid")) ? 1 : 2);
			o.put("state", answered(s, u, x) ? 1 : 2);
			out.add(o);
		}
		return Store.ok("questionList", out);
	}

	/** Question detail; answerState 0 while the user has not answered it right (then the options are shown), 2 when its budget is used up. */
	static JSONObject detail(Store s, JSONObject q) {
		JSONObject x = s.find("questions", "qid", q.get("qid"));
		if (x == null) return Store.fail("noQuestion");
		JSONObject o = Store.ok();
		o.putAll(Store.pick(x, "qid", "entQuestionsPic", "title", "AStr", "BStr", "CStr", "DStr", "coin"));
		o.put("answerState", answered(s, s.user(q), x) ? 1 : x.getIntValue("canAnswerCounts") <= 0 ? 2 : 0);
		o.put("ptListJson", x.getJSONArray("pages") == null ? new JSONArray() : x.getJSONArray("pages"));
		o.put("enterpriseName", Catalogue.storeName(s, x.getIntValue("eid")));
		JSONArray products = new JSONArray(), vouchers = new JSONArray();
		for (JSONObject g : Catalogue.storeGoods(s, Store.ok("eid", x.getIntValue("eid")))) {
			JSONObject i = Store.pick(g, "smallPic");
			i.put("simpleMoney", Store.num(g.getDoubleValue("needMoney")));
			i.put("simpleCoin", g.getIntValue("needCoin"));
			if (g.getIntValue("type") == 16) {
				i.put("pid", g.getIntValue("id"));
				i.put("productName", g.getString("name"));
				products.add(i);
			} else {
				i.put("vid", g.getIntValue("id"));
				i.put("vouchersName", g.getString("name"));
				vouchers.add(i);
			}
		}
		o.put("productList", products);
		o.put("vouchersList", vouchers);
		return o;
	}

	/** Checks the choice; a right answer pays the question's coins once per user and uses one unit of its budget. */
	static JSONObject answer(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject x = s.find("questions", "qid", q.get("qid"));
		if (x == null) return Store.fail("noQuestion");
		if (answered(s, u, x)) return Store.fail("isAnswer");
		if (x.getIntValue("canAnswerCounts") <= 0) return Store.fail("noCount");
		boolean right = x.getString("answer").equalsIgnoreCase(q.getString("choose"));
		JSONObject a = new JSONObject(true);
		a.put("uid", u.getIntValue("id"));
		a.put("qid", x.getIntValue("qid"));
		a.put("choose", q.getString("choose"));
		a.put("right", right);
		a.put("createTime", Store.now());
		s.add("answers", a);
		if (!right) return Store.fail("wrongAnswer");
		x.put("canAnswerCounts", x.getIntValue("canAnswerCounts") - 1);
		s.book(u, "coin", x.getIntValue("coin"), "答题奖励");
		return Store.ok("coin", x.getIntValue("coin"));
	}

	static JSONObject addTask(Store s, JSONObject q) {
		JSONObject u = s.user(q);
		if (u == null) return Store.fail("noUser");
		JSONObject x = s.find("questions", "qid", q.get("qid"));
		if (x == null) return Store.fail("noQuestion");
		if (s.all("tasks", t -> t.getIntValue("uid") == u.getIntValue("id") && t.getIntValue("qid") == x.getIntValue("qid")).isEmpty()) {
			JSONObject t = new JSONObject(true);
			t.put("uid", u.getIntValue("id"));
			t.put("qid", x.getIntValue("qid"));
			t.put("createTime", Store.now());
			s.add("tasks", t);
		}
		return Store.ok();
	}

	/** A store's new quiz ad (advertising/coinad/StoreQuestionActivity): pending review (state 0) until approved. */
	static JSONObject create(Store s, JSONObject q) {
		JSONObject st = Merchant.ownStore(s, q);
		if (st == null || Store.isEmpty(q.getString("title")) || Store.isEmpty(q.getString("answer"))
				|| q.getIntValue("coin") <= 0 || q.getIntValue("canAnswerCounts") <= 0) return Store.fail("failure");
		JSONObject x = Store.pick(q, "title", "AStr", "BStr", "CStr", "DStr", "answer", "coin", "canAnswerCounts");
		x.put("qid", s.nextId("questions", "qid"));
		x.put("eid", st.getIntValue("eid"));
		x.put("state", 0);
		x.put("createTime", Store.now());
		s.add("questions", x);
		return Store.ok();
	}

	/** A store's quiz ads with their remaining answer budget. */
	static JSONObject storeList(Store s, JSONObject q) {
		JSONArray out = new JSONArray();
		for (JSONObject x : Store.page(s.all("questions", x -> x.getIntValue("eid") == q.getIntValue("eid")), q)) {
			out.add(Store.pick(x, "qid", "title", "state", "coin", "canAnswerCounts"));
		}
		return Store.ok("entQueList", out);
	}
}
