// Stand-in for the shop server: home, categories, search, deals, favourites, history and ratings.
package com.t0818.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {
	static final int PAGE = 10;

	static void register() {
		ShopServer.route("icons", "list", c -> Call.ok(c.store().list("icons")));
		ShopServer.route("ad", "list", c -> Call.ok(c.store().list("ads")));
		ShopServer.route("goods", "indexlist", c -> {
			List<JSONObject> l = goods(c);
			l.sort(Comparator.comparingInt(g -> -g.optInt("buy_count")));
			return data(items(c, l, false));
		});
		ShopServer.route("area", "list", GoodsApi::areas);
		ShopServer.route("cate", "list", GoodsApi::cates);
		ShopServer.route("search", "hot_keyword", c -> {
			JSONArray a = new JSONArray();
			for (Object k : list(c.store(), "hot_keywords"))
				a.put(new JSONObject().put("keyword", k));
			return data(a);
		});
		ShopServer.route("search", "index", GoodsApi::search);
		ShopServer.route("goods", "new", c -> {
			List<JSONObject> l = goods(c);
			l.sort(Comparator.comparingLong(g -> -g.optLong("begin_time")));
			JSONArray a = items(c, page(l, c.getInt("p", 1)), false);
			for (int i = 0; i < a.length(); i++)
				a.getJSONObject(i).put("date_str", new SimpleDateFormat("MM月dd日").format(new Date(1000 * c.store().find("goods", a.getJSONObject(i).getInt("id")).getLong("begin_time"))));
			return data(a);
		});
		ShopServer.route("goods", "info", GoodsApi::info);
		ShopServer.route("goods", "detail", c -> {
			JSONObject g = c.store().find("goods", c.getInt("id", 0));
			if (g == null)
				return c.reply(1, "团购不存在", new JSONObject().put("data", ""));
			StringBuilder h = new StringBuilder("<h3>" + g.getString("name") + "</h3>" + g.getString("goods_detail"));
			JSONArray al = g.getJSONArray("album");
			for (int i = 0; i < al.length(); i++)
				h.append("<p><img src=\"" + al.getJSONObject(i).getString("url") + "\"/><br/>" + al.getJSONObject(i).getString("desc") + "</p>");
			return data(h.append("<h4>购买须知</h4>" + g.getString("tips")).toString());
		});
		ShopServer.route("/ad/promo.html", "", c -> {
			List<JSONObject> l = goods(c);
			l.sort(Comparator.comparingInt(g -> -g.optInt("buy_count")));
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>热卖团购</title></head><body><h3>热卖团购</h3>");
			for (JSONObject g : l)
				h.append("<p>" + g.getString("name") + " ￥" + g.getDouble("shop_price") + "</p>");
			return h.append("</body></html>").toString();
		});
		ShopServer.route("fav", "add", c -> fav(c, true));
		ShopServer.route("fav", "delete", c -> fav(c, false));
		ShopServer.route("fav", "index", GoodsApi::favs);
		ShopServer.route("history", "index", c -> {
			JSONArray a = new JSONArray();
			for (String id : c.all("ids[]")) {
				JSONObject g = id.trim().matches("\\d{1,9}") ? c.store().find("goods", Integer.parseInt(id.trim())) : null;
				if (g != null)
					a.put(new JSONObject().put("goods_id", g.getInt("id")).put("goods_name", g.getString("name")).put("img_url", g.getString("img_url"))
							.put("shop_price", g.getDouble("shop_price")).put("market_price", g.getDouble("market_price")));
			}
			return data(a);
		});
		ShopServer.route("rate", "list", c -> rates(c, "goods_id"));
		ShopServer.route("supplier", "rating_list", c -> rates(c, "supplier_id"));
		ShopServer.route("rating", "edit", c -> {
			JSONObject r = c.store().find("ratings", c.getInt("id", 0));
			if (r == null || c.user() == null || r.getInt("user_id") != c.user().getInt("id"))
				return c.reply(1, "评价不存在", new JSONObject().put("data", new JSONObject()));
			JSONObject d = new JSONObject();
			for (String k : new String[] { "overall", "tasting", "service", "envir", "back_again", "is_hide_username", "content" })
				d.put(k, r.get(k));
			return data(d);
		});
		ShopServer.route("rating", "insert", c -> rate(c, true));
		ShopServer.route("rating", "update", c -> rate(c, false));
	}

	static JSONObject data(Object d) throws Exception {
		return Call.ok(new JSONObject().put("data", d));
	}

	static List<Object> list(Store s, String name) {
		List<Object> l = new ArrayList<>();
		JSONArray a = s.list(name);
		for (int i = 0; i < a.length(); i++)
			l.add(a.opt(i));
		return l;
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> objects(Store s, String name) {
		return (List<JSONObject>) (List<?>) list(s, name);
	}

	static <T> List<T> page(List<T> l, int p) {
		int from = Math.max(0, (p - 1) * PAGE);
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	// parent id of a sub-category / sub-zone (or the id itself for a top entry)
	static int parent(Store s, String tree, int id) {
		for (JSONObject t : objects(s, tree)) {
			JSONArray sub = t.optJSONArray("sub");
			for (int i = 0; i < sub.length(); i++)
				if (sub.optJSONObject(i).optInt("id") == id)
					return t.optInt("id");
		}
		return id;
	}

	static boolean in(Store s, String tree, int id, int filter) {
		return filter == 0 || id == filter || parent(s, tree, id) == filter;
	}

	static int goodsArea(Store s, JSONObject g) {
		return s.find("suppliers", g.optInt("supplier_id")).optInt("area_id");
	}

	static List<JSONObject> goods(Call c) throws Exception {
		return goods(c, "");
	}

	// deals passing the request's path, flag and keyword filters, except the path parameter "ignore"
	static List<JSONObject> goods(Call c, String ignore) throws Exception {
		Store s = c.store();
		String kw = c.get("keyword", "");
		int meal = c.getInt("meal_people_num", 0);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : objects(s, "goods"))
			if (in(s, "categories", g.getInt("cate_id"), ignore.equals("cate_id") ? 0 : c.getInt("cate_id", 0))
					&& in(s, "areas", goodsArea(s, g), ignore.equals("area_id") ? 0 : c.getInt("area_id", 0))
					&& (c.getInt("attr_booking", 0) == 0 || g.getInt("no_book") == 1) && (c.getInt("attr_holiday", 0) == 0 || g.getInt("holiday") == 1)
					&& (c.getInt("attr_coupon", 0) == 0 || g.getInt("coupon") == 1) && (meal == 0 || g.getInt("meal") == meal)
					&& (kw.isEmpty() || g.getString("name").contains(kw) || s.find("suppliers", g.getInt("supplier_id")).getString("name").contains(kw)))
				l.add(g);
		return l;
	}

	static double[] loc(Call c) {
		double x = Double.parseDouble(c.get("location_x", "0")), y = Double.parseDouble(c.get("location_y", "0"));
		if (x != 0 || y != 0)
			c.session.attrs.put("loc", new double[] { x, y });
		return (double[]) c.session.attrs.get("loc");
	}

	// km from the user's last reported location (0 when none is known)
	static double dist(Call c, JSONObject d) {
		double[] l = loc(c);
		if (l == null)
			return 0;
		double la1 = Math.toRadians(l[1]), la2 = Math.toRadians(d.optDouble("ypoint")), dl = Math.toRadians(d.optDouble("xpoint") - l[0]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 1000) / 1000.0;
	}

	static double goodsDist(Call c, JSONObject g) throws Exception {
		double m = Double.MAX_VALUE;
		JSONArray ids = g.getJSONArray("depart_ids");
		for (int i = 0; i < ids.length(); i++)
			m = Math.min(m, dist(c, c.store().find("departs", ids.getInt(i))));
		return m;
	}

	static JSONObject item(Call c, JSONObject g, boolean full) throws Exception {
		Store s = c.store();
		JSONObject d = s.find("departs", g.getJSONArray("depart_ids").getInt(0));
		JSONObject o = new JSONObject().put("id", String.valueOf(g.getInt("id"))).put("show_name", g.getString("name")).put("img_url", g.getString("img_url"))
				.put("shop_price", g.getDouble("shop_price")).put("market_price", g.getDouble("market_price")).put("buy_count", g.getInt("buy_count"))
				.put("no_book", g.getInt("no_book"));
		if (!full)
			o.put("supplier", s.find("suppliers", g.getInt("supplier_id")).getString("name")).put("supplier_id", g.getInt("supplier_id"))
					.put("xpoint", String.valueOf(d.getDouble("xpoint"))).put("ypoint", String.valueOf(d.getDouble("ypoint"))).put("is_new", g.getInt("is_new"));
		return o;
	}

	static JSONArray items(Call c, List<JSONObject> l, boolean full) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject g : l)
			a.put(item(c, g, full));
		return a;
	}

	// area tree with deal counts under the category filter; "all" first, "nearby" second for with_closest=1
	static Object areas(Call c) throws Exception {
		Store s = c.store();
		List<JSONObject> gs = goods(c, "area_id");
		JSONArray out = new JSONArray().put(zone(0, "全部区域", 113.08, 22.58, "", gs.size()).put("sub", new JSONArray().put(zone(0, "全部区域", 113.08, 22.58, "", gs.size()))));
		if (c.get("with_closest") != null)
			out.put(zone(0, "附近", 0, 0, "", gs.size()).put("sub", new JSONArray()));
		for (JSONObject a : objects(s, "areas")) {
			JSONArray sub = new JSONArray();
			for (int i = 0; i < a.getJSONArray("sub").length(); i++) {
				JSONObject z = a.getJSONArray("sub").getJSONObject(i);
				sub.put(zone(z.getInt("id"), z.getString("name"), z.getDouble("xpoint"), z.getDouble("ypoint"), "area_id=" + z.getInt("id"), count(s, gs, "areas", z.getInt("id"))));
			}
			out.put(zone(a.getInt("id"), a.getString("name"), a.getDouble("xpoint"), a.getDouble("ypoint"), "area_id=" + a.getInt("id"), count(s, gs, "areas", a.getInt("id"))).put("sub", sub));
		}
		return Call.ok(out);
	}

	static JSONObject zone(int id, String name, double x, double y, String path, int count) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("xpoint", x).put("ypoint", y).put("zoom", id == 0 ? 13 : 15).put("path", path).put("count", count);
	}

	static int count(Store s, List<JSONObject> gs, String tree, int id) {
		int n = 0;
		for (JSONObject g : gs)
			if (in(s, tree, tree.equals("areas") ? goodsArea(s, g) : g.optInt("cate_id"), id))
				n++;
		return n;
	}

	// category tree with deal counts under the area filter; entry 0 is "all"
	static Object cates(Call c) throws Exception {
		Store s = c.store();
		List<JSONObject> gs = goods(c, "cate_id");
		JSONArray out = new JSONArray().put(new JSONObject().put("name", "全部分类").put("path", "").put("count", gs.size()).put("sub", new JSONArray()));
		for (JSONObject t : objects(s, "categories")) {
			// first sub-entry: the whole category, so a top-level path (home icons) has a tab label
			JSONArray sub = new JSONArray().put(new JSONObject().put("name", "全部" + t.getString("name")).put("path", "cate_id=" + t.getInt("id")).put("count", count(s, gs, "categories", t.getInt("id"))));
			for (int i = 0; i < t.getJSONArray("sub").length(); i++) {
				JSONObject z = t.getJSONArray("sub").getJSONObject(i);
				sub.put(new JSONObject().put("name", z.getString("name")).put("path", "cate_id=" + z.getInt("id")).put("count", count(s, gs, "categories", z.getInt("id"))));
			}
			out.put(new JSONObject().put("name", t.getString("name")).put("path", "cate_id=" + t.getInt("id")).put("count", count(s, gs, "categories", t.getInt("id"))).put("sub", sub));
		}
		return data(out);
	}

	static Object search(Call c) throws Exception {
		List<JSONObject> l = goods(c);
		String sort = c.get("sort", "closest");
		int p = c.getInt("p", 1);
		loc(c);
		if (sort.equals("closest")) {
			List<JSONObject> shops = new ArrayList<>();
			for (JSONObject sp : objects(c.store(), "suppliers")) {
				List<JSONObject> gl = new ArrayList<>();
				double d = Double.MAX_VALUE;
				for (JSONObject g : l)
					if (g.getInt("supplier_id") == sp.getInt("id")) {
						gl.add(g);
						d = Math.min(d, goodsDist(c, g));
					}
				if (!gl.isEmpty())
					shops.add(new JSONObject().put("id", String.valueOf(sp.getInt("id"))).put("name", sp.getString("name")).put("distance", d)
							.put("goods_count", String.valueOf(gl.size())).put("goods_list", items(c, gl, false)));
			}
			shops.sort(Comparator.comparingDouble(o -> o.optDouble("distance")));
			return found(new JSONArray(page(shops, p)));
		}
		Comparator<JSONObject> cmp = sort.equals("rating") ? Comparator.comparingDouble(g -> -rating(c.store(), "goods_id", g.optInt("id")))
				: sort.equals("average") ? Comparator.comparingDouble(g -> g.optDouble("shop_price"))
						: sort.equals("new") ? Comparator.comparingLong(g -> -g.optLong("begin_time")) : Comparator.comparingInt(g -> -g.optInt("buy_count"));
		l.sort(cmp);
		return found(items(c, page(l, p), false));
	}

	// a page past the end has no data array: the list's parsers count any array as "more data"
	static JSONObject found(JSONArray a) throws Exception {
		return data(a.length() > 0 ? a : "");
	}

	static Object info(Call c) throws Exception {
		Store s = c.store();
		JSONObject g = s.find("goods", c.getInt("id", 0));
		if (g == null)
			return c.reply(1, "团购不存在", new JSONObject());
		JSONObject sp = s.find("suppliers", g.getInt("supplier_id"));
		JSONArray shops = new JSONArray(), others = new JSONArray();
		JSONArray ids = g.getJSONArray("depart_ids");
		for (int i = 0; i < ids.length(); i++)
			shops.put(depart(c, s.find("departs", ids.getInt(i))));
		for (JSONObject o : objects(s, "goods"))
			if (o.getInt("supplier_id") == sp.getInt("id") && o != g)
				others.put(item(c, o, true));
		List<JSONObject> rl = ratings(s, "goods_id", g.getInt("id"));
		JSONObject d = new JSONObject().put("show_name", g.getString("name")).put("shop_price", g.getDouble("shop_price")).put("market_price", g.getDouble("market_price"))
				.put("supplier", sp.getString("name")).put("refund_anytime", g.getInt("refund_anytime")).put("buy_count", g.getInt("buy_count"))
				.put("refund_outtime", g.getInt("refund_outtime")).put("end_time", g.getLong("end_time")).put("rate", rating(s, "goods_id", g.getInt("id")))
				.put("rate_count", rl.size()).put("shop_list", shops).put("goods_detail", g.getString("goods_detail")).put("tips", g.getString("tips"))
				.put("rate_list", rateRows(rl.subList(0, Math.min(5, rl.size())), "content")).put("other_goods", others).put("album", g.getJSONArray("album"))
				.put("supplier_id", sp.getInt("id")).put("share", new JSONObject().put("supplier_name", sp.getString("name")).put("supplier_address", sp.getString("address"))
						.put("supplier_tel", sp.getString("tel")).put("url", c.base() + "/appapi/index.php?m=goods&a=detail&id=" + g.getInt("id")))
				.put("is_fav", isFav(c, 0, g.getInt("id")) ? 1 : 0);
		JSONObject r = Call.ok(new JSONObject());
		r.put("data", d);
		return r;
	}

	static JSONObject depart(Call c, JSONObject d) throws Exception {
		return new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")).put("address", d.getString("address")).put("tel", d.getString("tel"))
				.put("distance", dist(c, d)).put("xpoint", d.getDouble("xpoint")).put("ypoint", d.getDouble("ypoint"));
	}

	static JSONObject findFav(Call c, int type, int id) {
		if (c.user() == null)
			return null;
		for (JSONObject f : objects(c.store(), "favs"))
			if (f.optInt("user_id") == c.user().optInt("id") && f.optInt("fav_type") == type && f.optInt("target_id") == id)
				return f;
		return null;
	}

	static boolean isFav(Call c, int type, int id) {
		return findFav(c, type, id) != null;
	}

	static Object fav(Call c, boolean add) throws Exception {
		if (c.user() == null)
			return c.reply(1, "请先登录", new JSONObject());
		int type = c.getInt("fav_type", 0), id = c.getInt("id", 0);
		if (c.store().find(type == 1 ? "suppliers" : "goods", id) == null)
			return c.reply(1, "收藏对象不存在", new JSONObject());
		JSONObject f = findFav(c, type, id);
		JSONArray favs = c.store().list("favs");
		if (add && f == null)
			favs.put(new JSONObject().put("id", c.store().nextId("favs")).put("user_id", c.user().getInt("id")).put("fav_type", type).put("target_id", id));
		if (!add && f != null)
			for (int i = 0; i < favs.length(); i++)
				if (favs.opt(i) == f)
					favs.remove(i);
		return c.reply(0, add ? "收藏成功" : "取消收藏成功", new JSONObject());
	}

	static Object favs(Call c) throws Exception {
		JSONArray a = new JSONArray();
		if (c.user() == null)
			return c.reply(1, "请先登录", new JSONObject().put("data", a));
		int type = c.getInt("fav_type", 0);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : objects(c.store(), "favs"))
			if (f.optInt("user_id") == c.user().optInt("id") && f.optInt("fav_type") == type)
				l.add(0, f);
		for (JSONObject f : page(l, c.getInt("p", 1))) {
			if (type == 1) {
				JSONObject sp = c.store().find("suppliers", f.getInt("target_id"));
				a.put(new JSONObject().put("supplier_id", sp.getInt("id")).put("supplier_name", sp.getString("name")).put("img_url", sp.getString("img_url")));
			} else {
				JSONObject g = c.store().find("goods", f.getInt("target_id"));
				a.put(new JSONObject().put("goods_id", g.getInt("id")).put("goods_name", g.getString("name")).put("img_url", g.getString("img_url"))
						.put("now_price", g.getDouble("shop_price")).put("price", g.getDouble("market_price")));
			}
		}
		return data(a);
	}

	// ratings of a goods / supplier, newest first
	static List<JSONObject> ratings(Store s, String key, int id) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : objects(s, "ratings"))
			if (r.optInt(key) == id)
				l.add(0, r);
		return l;
	}

	static double rating(Store s, String key, int id) {
		List<JSONObject> l = ratings(s, key, id);
		double sum = 0;
		for (JSONObject r : l)
			sum += r.optInt("overall");
		return l.isEmpty() ? 0 : Math.round(sum * 10 / l.size()) / 10.0;
	}

	static JSONArray rateRows(List<JSONObject> l, String textKey) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : l)
			a.put(new JSONObject().put(textKey, r.getString("content")).put("rate_time", r.getString("rate_time")).put("reply", r.getString("reply"))
					.put("score", r.getDouble("overall")).put("user_name", r.getInt("is_hide_username") == 1 ? "匿名用户" : r.getString("user_name")));
		return a;
	}

	static Object rates(Call c, String key) throws Exception {
		int id = c.getInt("id", 0);
		List<JSONObject> l = ratings(c.store(), key, id);
		JSONObject sum = new JSONObject().put("rating", rating(c.store(), key, id)).put("rating_count", l.size());
		int[] n = new int[6];
		for (JSONObject r : l)
			n[Math.max(1, Math.min(5, r.getInt("overall")))]++;
		for (int k = 1; k <= 5; k++)
			sum.put("rating_" + k + "_count", n[k]);
		return Call.ok(new JSONObject().put("data", rateRows(page(l, c.getInt("p", 1)), "rate_content")).put("summary", sum));
	}

	// insert (id = order id of a paid, unrated order of the user) and update (id = the user's rating id)
	static Object rate(Call c, boolean insert) throws Exception {
		JSONObject u = c.user();
		if (u == null)
			return c.reply(-1, "请先登录", new JSONObject());
		Store s = c.store();
		JSONObject r;
		if (insert) {
			JSONObject o = s.find("orders", c.getInt("id", 0));
			if (o == null || o.optInt("user_id") != u.getInt("id") || o.optInt("money_status") != 2 || o.optInt("rate_id") != 0)
				return c.reply(1, "该订单不能评价", new JSONObject());
			JSONObject g = s.find("goods", o.getInt("goods_id"));
			r = new JSONObject().put("id", s.nextId("ratings")).put("order_id", o.getInt("id")).put("goods_id", g.getInt("id")).put("supplier_id", g.getInt("supplier_id"))
					.put("user_id", u.getInt("id")).put("user_name", u.getString("user_name")).put("reply", "");
			s.list("ratings").put(r);
			o.put("rate_id", r.getInt("id")).put("rateable", 0);
		} else {
			r = s.find("ratings", c.getInt("id", 0));
			if (r == null || r.getInt("user_id") != u.getInt("id"))
				return c.reply(1, "评价不存在", new JSONObject());
		}
		for (String k : new String[] { "overall", "tasting", "service", "envir", "back_again", "is_hide_username" })
			r.put(k, Math.max(0, Math.min(5, c.getInt(k, 0))));
		r.put("content", c.get("content", "")).put("rate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return c.reply(0, insert ? "评价成功" : "修改评价成功", new JSONObject());
	}
}
