// Stand-in for the shop server: suppliers (shops) with categories, list, detail.
package com.t0818.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopApi {
	static void register() {
		ShopServer.route("supplier", "cate", c -> {
			JSONArray a = new JSONArray().put(new JSONObject().put("id", 0).put("name", "全部").put("path", ""));
			for (JSONObject t : GoodsApi.objects(c.store(), "categories"))
				a.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("path", "cate_id=" + t.getInt("id")));
			return GoodsApi.data(a);
		});
		ShopServer.route("supplier", "index", ShopApi::list);
		ShopServer.route("supplier", "info", ShopApi::info);
	}

	static List<JSONObject> goodsOf(Store s, int supplier) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : GoodsApi.objects(s, "goods"))
			if (g.optInt("supplier_id") == supplier)
				l.add(g);
		return l;
	}

	static double dist(Call c, int supplier) {
		double m = Double.MAX_VALUE;
		for (JSONObject d : GoodsApi.objects(c.store(), "departs"))
			if (d.optInt("supplier_id") == supplier)
				m = Math.min(m, GoodsApi.dist(c, d));
		return m == Double.MAX_VALUE ? 0 : m;
	}

	// filters cate_id/area_id/is_online, sort closest (also when absent)/rating/average/sell/new, page p
	static Object list(Call c) throws Exception {
		Store s = c.store();
		GoodsApi.loc(c);
		int online = c.getInt("is_online", 0);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject sp : GoodsApi.objects(s, "suppliers")) {
			int id = sp.getInt("id");
			List<JSONObject> gl = goodsOf(s, id);
			int sold = 0;
			for (JSONObject g : gl)
				sold += g.getInt("buy_count");
			if (GoodsApi.in(s, "categories", sp.getInt("cate_id"), c.getInt("cate_id", 0)) && GoodsApi.in(s, "areas", sp.getInt("area_id"), c.getInt("area_id", 0))
					&& (online == 0 || !gl.isEmpty()))
				l.add(new JSONObject().put("id", id).put("name", sp.getString("name")).put("rating", GoodsApi.rating(s, "supplier_id", id))
						.put("address", sp.getString("address")).put("average_price", sp.getDouble("average_price")).put("distance", dist(c, id))
						.put("img_url", sp.getString("img_url")).put("goods_count", gl.size()).put("area2_name", name(s, "areas", sp.getInt("area_id")))
						.put("cate_name", name(s, "categories", sp.getInt("cate_id"))).put("sold", sold));
		}
		String sort = c.get("sort", "closest");
		l.sort(sort.equals("rating") ? Comparator.comparingDouble(o -> -o.optDouble("rating"))
				: sort.equals("average") ? Comparator.comparingDouble(o -> o.optDouble("average_price"))
						: sort.equals("sell") ? Comparator.comparingInt(o -> -o.optInt("sold"))
								: sort.equals("new") ? Comparator.comparingInt(o -> -o.optInt("id")) : Comparator.comparingDouble(o -> o.optDouble("distance")));
		return GoodsApi.data(new JSONArray(GoodsApi.page(l, c.getInt("p", 1))));
	}

	static String name(Store s, String tree, int id) {
		for (JSONObject t : GoodsApi.objects(s, tree)) {
			if (t.optInt("id") == id)
				return t.optString("name");
			JSONArray sub = t.optJSONArray("sub");
			for (int i = 0; i < sub.length(); i++)
				if (sub.optJSONObject(i).optInt("id") == id)
					return sub.optJSONObject(i).optString("name");
		}
		return "";
	}

	static Object info(Call c) throws Exception {
		Store s = c.store();
		JSONObject sp = s.find("suppliers", c.getInt("id", 0));
		if (sp == null)
			return c.reply(1, "商家不存在", new JSONObject().put("data", new JSONObject()));
		int id = sp.getInt("id");
		JSONArray depart = new JSONArray(), goods = new JSONArray();
		for (JSONObject d : GoodsApi.objects(s, "departs"))
			if (d.optInt("supplier_id") == id)
				depart.put(GoodsApi.depart(c, d));
		for (JSONObject g : goodsOf(s, id))
			goods.put(GoodsApi.item(c, g, true).put("distance", (int) Math.round(GoodsApi.goodsDist(c, g) * 1000)));
		List<JSONObject> rl = GoodsApi.ratings(s, "supplier_id", id);
		JSONObject first = depart.length() > 0 ? depart.getJSONObject(0) : new JSONObject().put("xpoint", 0.0).put("ypoint", 0.0);
		JSONObject d = new JSONObject().put("id", id).put("name", sp.getString("name")).put("xpoint", String.valueOf(first.getDouble("xpoint")))
				.put("ypoint", String.valueOf(first.getDouble("ypoint"))).put("rating", GoodsApi.rating(s, "supplier_id", id)).put("rating_count", rl.size())
				.put("average_price", String.valueOf(sp.getDouble("average_price"))).put("weixin", sp.getString("weixin"))
				.put("is_fav", GoodsApi.isFav(c, 1, id) ? 1 : 0).put("depart", depart).put("supplier_goods", goods)
				.put("rating_list", GoodsApi.rateRows(rl.subList(0, Math.min(5, rl.size())), "content")).put("album", sp.getJSONArray("album"))
				.put("attr", sp.getJSONArray("attr"));
		return GoodsApi.data(d);
	}
}
