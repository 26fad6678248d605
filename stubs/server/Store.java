/* Part of the stand-in for the app's backend (stubs/server): the data store, seeded from seed.json beside this file. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/** Collections of JSON records (users, goods, orders, ...) that the handlers read and change. */
public class Store {
	public static final String IMG = "http://img.app-server.example/img/";

	final JSONObject db;
	final Map<String, byte[]> images = new HashMap<>();
	final Random random = new Random();
	private int seq;

	public Store(JSONObject seed) {
		db = seed;
	}

	/** Seed file: system property stub.seed, else server/seed.json on the class path, else stubs/server/seed.json. */
	public static Store load() {
		try {
			String path = System.getProperty("stub.seed");
			byte[] data;
			InputStream in = path == null ? Store.class.getResourceAsStream("seed.json") : null;
			if (in != null) {
				data = readAll(in);
			} else {
				data = Files.readAllBytes(new File(path != null ? path : "stubs/server/seed.json").toPath());
			}
			return new Store(JSON.parseObject(new String(data, StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the server seed", e);
		}
	}

	// ---- collections

	public JSONArray list(String name) {
		JSONArray a = db.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			db.put(name, a);
		}
		return a;
	}

	public JSONObject settings() {
		return db.getJSONObject("settings");
	}

	public List<JSONObject> all(String name, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : list(name)) {
			if (p.test((JSONObject) o)) out.add((JSONObject) o);
		}
		return out;
	}

	public JSONObject find(String name, String key, Object value) {
		if (value == null) return null;
		for (Object o : list(name)) {
			JSONObject r = (JSONObject) o;
			if (r.get(key) != null && r.get(key).toString().equals(value.toString())) return r;
		}
		return null;
	}

	public int nextId(String name, String key) {
		int max = 0;
		for (Object o : list(name)) {
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		}
		return max + 1;
	}

	public JSONObject add(String name, JSONObject row) {
		list(name).add(row);
		return row;
	}

	// ---- users and ledger

	/** The user named by uid, userid or userId in the request. */
	public JSONObject user(JSONObject q) {
		String id = q.getString("uid");
		if (isEmpty(id)) id = q.getString("userid");
		if (isEmpty(id)) id = q.getString("userId");
		return find("users", "id", id);
	}

	/** Changes a balance ("money" or "coin") and writes a ledger row, which it returns. */
	public JSONObject book(JSONObject user, String kind, double amount, String remark) {
		if ("coin".equals(kind)) {
			user.put("coin", user.getIntValue("coin") + (int) amount);
		} else {
			user.put("money", round(user.getDoubleValue("money") + amount));
		}
		JSONObject row = new JSONObject();
		row.put("uid", user.getIntValue("id"));
		row.put("kind", kind);
		row.put("amount", round(amount));
		row.put("remark", remark);
		row.put("createTime", now());
		return add("ledger", row);
	}

	/** Sum of today's earnings (positive ledger rows that are no refund) of one kind for a user. */
	public double today(JSONObject user, String kind) {
		double sum = 0;
		String day = day();
		for (JSONObject r : all("ledger", r -> r.getIntValue("uid") == user.getIntValue("id") && kind.equals(r.getString("kind")))) {
			if (r.getString("createTime").startsWith(day) && r.getDoubleValue("amount") > 0 && !r.getBooleanValue("refund")) sum += r.getDoubleValue("amount");
		}
		return sum;
	}

	/** A trade notice for the user's message list. */
	public void notice(int uid, int type, JSONObject store, String msg) {
		JSONObject m = new JSONObject();
		m.put("uid", uid);
		m.put("type", type);
		m.put("eid", store == null ? 0 : store.getIntValue("eid"));
		m.put("enterpriseName", store == null ? "" : store.getString("enterpriseName"));
		m.put("msg", msg);
		m.put("createTime", now());
		list("tradings").add(0, m);
	}

	public synchronized String orderNumber() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
	}

	// ---- images

	/** Stores an uploaded Base64 image and returns the URL it is served at; null when there is none. */
	public String saveImage(String b64) {
		if (isEmpty(b64)) return null;
		if (b64.startsWith("http")) return b64;
		int comma = b64.indexOf("base64,");
		if (comma >= 0) b64 = b64.substring(comma + 7);
		byte[] bytes = Base64.getMimeDecoder().decode(b64);
		String name = "u" + (images.size() + 1) + ".png";
		images.put(name, bytes);
		return IMG + name;
	}

	// ---- helpers

	public static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String day() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static double round(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** A money value as the app wants it: a whole number as an integer (so zero is 0, not 0.0). */
	public static Object num(double d) {
		double r = round(d);
		if (r == Math.rint(r)) return (long) r;
		return BigDecimal.valueOf(r).stripTrailingZeros();
	}

	/** The inclusive, 1-based start/end window of a list; the whole list when no window is given. */
	public static <T> List<T> page(List<T> rows, JSONObject q) {
		if (q.get("start") == null || q.get("end") == null) return rows;
		int start = Math.max(1, q.getIntValue("start"));
		int end = Math.min(rows.size(), q.getIntValue("end"));
		if (start > end) return new ArrayList<>();
		return new ArrayList<>(rows.subList(start - 1, end));
	}

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("result", "success");
		return o;
	}

	public static JSONObject fail(String code) {
		JSONObject o = new JSONObject(true);
		o.put("result", code);
		return o;
	}

	public static JSONObject ok(String key, Object value) {
		JSONObject o = ok();
		o.put(key, value);
		return o;
	}

	/** Copies the named fields of a record (only those it has). */
	public static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			if (from.containsKey(k)) o.put(k, from.get(k));
		}
		return o;
	}

	public static boolean contains(String hay, String needle) {
		return needle == null || needle.isEmpty() || (hay != null && hay.contains(needle));
	}
}
