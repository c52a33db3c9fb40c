// Stand-in for the U-member card service: merchant events, the user's bank cards and their events.
package com.t0818.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberApi {
	static void register() {
		ShopServer.route("mobile", "index", c -> {
			Store s = c.store();
			List<JSONObject> l = GoodsApi.objects(s, "u_events");
			JSONArray a = new JSONArray();
			for (JSONObject e : GoodsApi.page(l, c.getInt("p", 1)))
				a.put(new JSONObject().put("cate_name", e.getString("cate_name")).put("event_title", e.getString("event_title")).put("img", e.getString("img"))
						.put("shop_name", s.find("suppliers", e.getInt("shop_id")).getString("name")).put("region_name", e.getString("region_name"))
						.put("fav_num", links(s, "event_id", e.getInt("id")).size()).put("event_id", e.getInt("id")).put("shop_id", e.getInt("shop_id"))
						.put("is_start", e.getInt("is_start")));
			return Call.ok(new JSONObject().put("data", a).put("total", l.size()));
		});
		ShopServer.route("mobile", "usercardlist", c -> {
			JSONObject u = user(c), e = event(c);
			if (u == null || e == null)
				return c.reply(1, u == null ? "用户不存在" : "活动不存在或未开始", new JSONObject().put("data", "[]"));
			JSONArray a = new JSONArray();
			List<JSONObject> cards = cards(c.store(), u);
			for (JSONObject k : cards)
				if (link(c.store(), k.getInt("id"), e.getInt("id")) == null) {
					String no = k.getString("card_no");
					a.put(new JSONObject().put("hidden_card_no", no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4)).put("id", k.getInt("id"))
							.put("bank_name", k.getString("bank_name")).put("card_type", k.getString("card_type")));
				}
			if (a.length() == 0)
				return c.reply(2, cards.isEmpty() ? "您还没有绑定银行卡，是否添加？" : "您的银行卡都已收藏该商家，是否添加新卡？", new JSONObject().put("data", "[]"));
			return c.reply(0, "", new JSONObject().put("data", a));
		});
		ShopServer.route("mobile", "addcardevent", c -> {
			Store s = c.store();
			JSONObject u = user(c), e = event(c);
			List<JSONObject> l = new ArrayList<>();
			for (String id : c.all("card_ids[]")) {
				JSONObject k = s.find("cards", id.trim().matches("\\d{1,9}") ? Integer.parseInt(id.trim()) : 0);
				if (u != null && k != null && k.getInt("user_id") == u.getInt("id"))
					l.add(k);
			}
			if (e == null || l.isEmpty())
				return c.reply(1, "收藏失败", new JSONObject());
			for (JSONObject k : l)
				if (link(s, k.getInt("id"), e.getInt("id")) == null)
					s.list("card_events").put(new JSONObject().put("card_id", k.getInt("id")).put("event_id", e.getInt("id")));
			return c.reply(0, "已收藏至" + l.size() + "张银行卡", new JSONObject());
		});
		ShopServer.route("mobile", "cardindex", c -> {
			JSONObject u = user(c);
			JSONArray a = new JSONArray();
			if (u != null)
				for (JSONObject k : cards(c.store(), u))
					a.put(new JSONObject().put("bank_name", k.getString("bank_name")).put("card_no", k.getString("card_no")).put("id", k.getInt("id"))
							.put("card_type", k.getString("card_type")));
			return Call.ok(new JSONObject().put("data", a));
		});
		// cardadd / carddelete answer status 1 on success
		ShopServer.route("mobile", "cardadd", c -> {
			Store s = c.store();
			JSONObject u = user(c), bin = null;
			String no = c.get("card_no", "").replaceAll("[\\s-]", "");
			if (u == null || !no.matches("\\d{12,19}"))
				return c.reply(0, "请输入正确的银行卡号", new JSONObject());
			for (JSONObject b : GoodsApi.objects(s, "card_bins"))
				if (no.startsWith(b.getString("prefix")))
					bin = b;
			if (bin == null)
				return c.reply(0, "暂不支持该银行卡", new JSONObject());
			for (JSONObject k : cards(s, u))
				if (k.getString("card_no").equals(no))
					return c.reply(0, "该银行卡已添加", new JSONObject());
			s.list("cards").put(new JSONObject().put("id", s.nextId("cards")).put("user_id", u.getInt("id")).put("card_no", no).put("bank_name", bin.getString("bank"))
					.put("card_type", bin.getString("type")));
			return c.reply(1, "添加成功", new JSONObject());
		});
		ShopServer.route("mobile", "carddelete", c -> {
			Store s = c.store();
			JSONObject u = user(c), k = s.find("cards", c.getInt("id", 0));
			if (u == null || k == null || k.getInt("user_id") != u.getInt("id"))
				return c.reply(0, "银行卡不存在", new JSONObject());
			OrderApi.drop(s, "cards", k);
			for (JSONObject l : links(s, "card_id", k.getInt("id")))
				OrderApi.drop(s, "card_events", l);
			return c.reply(1, "删除成功", new JSONObject());
		});
	}

	// the user named by 0750id = MD5(user id)
	static JSONObject user(Call c) throws Exception {
		for (JSONObject u : GoodsApi.objects(c.store(), "users"))
			if (Call.md5(String.valueOf(u.getInt("id"))).equalsIgnoreCase(c.get("0750id", "")))
				return u;
		return null;
	}

	static JSONObject event(Call c) {
		JSONObject e = c.store().find("u_events", c.getInt("event_id", 0));
		return e != null && e.optInt("shop_id") == c.getInt("shop_id", 0) && e.optInt("is_start") == 1 ? e : null;
	}

	static List<JSONObject> cards(Store s, JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject k : GoodsApi.objects(s, "cards"))
			if (k.optInt("user_id") == u.optInt("id"))
				l.add(k);
		return l;
	}

	static List<JSONObject> links(Store s, String key, int id) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject k : GoodsApi.objects(s, "card_events"))
			if (k.optInt(key) == id)
				l.add(k);
		return l;
	}

	static JSONObject link(Store s, int card, int event) {
		for (JSONObject k : links(s, "card_id", card))
			if (k.optInt("event_id") == event)
				return k;
		return null;
	}
}
