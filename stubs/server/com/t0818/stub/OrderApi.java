// Stand-in for the shop server: cart, orders, payment (WAP page), coupons, vouchers and addresses.
package com.t0818.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderApi {
	static final String[] LIST_STATUS = { "已关闭", "待付款", "已付款", "退款中", "待评价", "已评价" };
	static final Random RND = new Random();

	static void register() {
		ShopServer.route("cart", "index", OrderApi::cart);
		ShopServer.route("cart", "check", OrderApi::check);
		ShopServer.route("cart", "total", c -> total(c, false));
		ShopServer.route("cart", "done", c -> total(c, true));
		ShopServer.route("activity", "list", c -> {
			JSONArray a = new JSONArray();
			for (JSONObject act : activities(c.store(), c.getInt("goods_id", 0)))
				a.put(new JSONObject().put("id", act.getInt("id")).put("name", act.getString("name")).put("money", act.getDouble("money")));
			return GoodsApi.data(a);
		});
		ShopServer.route("ecv", "check", OrderApi::ecvCheck);
		ShopServer.route("order", "pay", OrderApi::pay);
		ShopServer.route("order", "wap", OrderApi::wapPage);
		ShopServer.route("/appapi/wpay_callback.php", "", OrderApi::wapCallback);
		ShopServer.route("order", "notify", c -> {
			JSONObject o = bySn(c.store(), c.get("out_trade_no", ""));
			if (o == null || !c.get("trade_status", "").matches("TRADE_SUCCESS|TRADE_FINISHED"))
				return "fail";
			paid(c.store(), o);
			return "success";
		});
		ShopServer.route("order", "pay_success", OrderApi::paySuccess);
		ShopServer.route("order", "index", OrderApi::orders);
		ShopServer.route("order", "cancel", c -> {
			JSONObject o = order(c, c.getInt("id", 0));
			if (o == null || listStatus(c.store(), o) != 1 || isClear(o) == 0)
				return c.reply(1, "该订单不能取消", new JSONObject());
			o.put("is_cancel", 1);
			return c.reply(0, "订单已取消", new JSONObject());
		});
		ShopServer.route("order", "info", OrderApi::info);
		ShopServer.route("order", "refund", c -> refundPage(c, false));
		ShopServer.route("order", "refund_view", c -> refundPage(c, true));
		ShopServer.route("order", "do_refund", OrderApi::doRefund);
		ShopServer.route("order", "refund_cancel", OrderApi::refundCancel);
		ShopServer.route("groupbond", "index", OrderApi::coupons);
		ShopServer.route("groupbond", "list", OrderApi::couponList);
		ShopServer.route("groupbond", "use", OrderApi::useCoupons);
		ShopServer.route("groupbond", "info", OrderApi::couponInfo);
		ShopServer.route("ecv", "index", OrderApi::ecvs);
		ShopServer.route("ecv", "info", OrderApi::ecvInfo);
		ShopServer.route("ecv", "exchange", c -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : GoodsApi.objects(c.store(), "ecv_types"))
				if (t.getInt("score") > 0)
					l.add(t);
			JSONArray a = new JSONArray();
			for (JSONObject t : GoodsApi.page(l, c.getInt("p", 1)))
				a.put(new JSONObject().put("id", String.valueOf(t.getInt("id"))).put("money", t.getDouble("money")).put("name", t.getString("name"))
						.put("end_day", t.getString("end_day")).put("exchange_able", expired(t) ? 0 : 1).put("score", t.getInt("score")));
			return GoodsApi.data(a);
		});
		ShopServer.route("ecv", "add", OrderApi::ecvAdd);
		ShopServer.route("consignee", "index", c -> {
			JSONArray a = new JSONArray();
			if (c.user() != null)
				for (JSONObject d : mine(c, "consignees"))
					a.put(address(c.store(), d, true));
			return GoodsApi.data(a);
		});
		ShopServer.route("consignee", "info", c -> {
			JSONObject d = own(c, "consignees", c.getInt("id", 0));
			return d == null ? fail(c, 1, "地址不存在", new JSONObject()) : GoodsApi.data(address(c.store(), d, false));
		});
		ShopServer.route("consignee", "add", c -> saveAddress(c, true));
		ShopServer.route("consignee", "modify", c -> saveAddress(c, false));
		ShopServer.route("consignee", "set_default", c -> {
			JSONObject d = own(c, "consignees", c.getInt("id", 0));
			if (d == null)
				return c.reply(1, "地址不存在", new JSONObject());
			for (JSONObject o : mine(c, "consignees"))
				o.put("is_default", o == d ? 1 : 0);
			return c.reply(0, "已设为默认地址", new JSONObject());
		});
		ShopServer.route("consignee", "delete", c -> {
			JSONObject d = own(c, "consignees", c.getInt("id", 0));
			if (d == null)
				return c.reply(1, "删除地址失败", new JSONObject());
			drop(c.store(), "consignees", d);
			return c.reply(0, "删除成功", new JSONObject());
		});
	}

	// ---- helpers ----
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	// error answer with the body.data skeleton the reader expects
	static JSONObject fail(Call c, int status, String msg, Object data) throws Exception {
		return c.reply(status, msg, new JSONObject().put("data", data));
	}

	// base URL as the client addressed it (ContextData.domain's host)
	static String host(Call c) {
		String h = c.header("Host");
		return h == null ? c.base() : "http://" + h;
	}

	static List<JSONObject> mine(Call c, String list) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : GoodsApi.objects(c.store(), list))
			if (c.user() != null && o.optInt("user_id") == c.user().optInt("id"))
				l.add(o);
		return l;
	}

	static JSONObject own(Call c, String list, int id) {
		JSONObject o = c.store().find(list, id);
		return o != null && c.user() != null && o.optInt("user_id") == c.user().optInt("id") ? o : null;
	}

	static JSONObject order(Call c, int id) {
		JSONObject o = own(c, "orders", id);
		return o != null && o.optInt("is_cancel") == 0 ? o : null;
	}

	static JSONObject bySn(Store s, String sn) {
		for (JSONObject o : GoodsApi.objects(s, "orders"))
			if (o.optString("sn").equals(sn) && o.optInt("is_cancel") == 0)
				return o;
		return null;
	}

	static void drop(Store s, String list, JSONObject o) {
		JSONArray a = s.list(list);
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o)
				a.remove(i);
	}

	static JSONObject goods(Store s, JSONObject o) {
		return s.find("goods", o.optInt("goods_id"));
	}

	static JSONObject supplier(Store s, JSONObject g) {
		return s.find("suppliers", g.optInt("supplier_id"));
	}

	static String day(JSONObject g) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(g.optLong("end_time") * 1000));
	}

	static List<JSONObject> couponsOf(Store s, JSONObject o) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : GoodsApi.objects(s, "groupbonds"))
			if (b.optInt("order_id") == o.optInt("id"))
				l.add(b);
		return l;
	}

	static boolean usable(JSONObject b) {
		return b.optInt("refund") == 0 && b.optString("use_time").isEmpty();
	}

	static String couponStatus(JSONObject b) {
		int r = b.optInt("refund");
		return r == 1 ? "退款中" : r == 2 ? "已退款" : !b.optString("use_time").isEmpty() ? "已消费" : b.optString("end_time").compareTo(today()) < 0 ? "已过期" : "未消费";
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// the order list a paid/unpaid order falls in (order list status 1..5), 0 = closed (all refunded)
	static int listStatus(Store s, JSONObject o) {
		if (o.optInt("money_status") != 2)
			return 1;
		if (o.optInt("rate_id") > 0)
			return 5;
		int unused = 0, used = 0;
		for (JSONObject b : couponsOf(s, o)) {
			if (b.optInt("refund") == 1)
				return 3;
			if (b.optInt("refund") == 0)
				if (usable(b))
					unused++;
				else
					used++;
		}
		if (goods(s, o).optInt("goods_type") == 1)
			return o.optInt("delivery_status") == 2 ? 4 : 2;
		return unused > 0 ? 2 : used > 0 ? 4 : 0;
	}

	static int isClear(JSONObject o) {
		return o.optDouble("credit") == 0 && o.optDouble("ecv_money") == 0 && o.optInt("score") == 0 ? 1 : 0;
	}

	static int refundable(Store s, JSONObject o) {
		if (goods(s, o).optInt("refund_anytime") != 1)
			return 0;
		for (JSONObject b : couponsOf(s, o))
			if (usable(b))
				return 1;
		return 0;
	}

	static List<JSONObject> activities(Store s, int goodsId) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : GoodsApi.objects(s, "activities")) {
			JSONArray ids = a.getJSONArray("goods_ids");
			for (int i = 0; i < ids.length(); i++)
				if (ids.getInt(i) == goodsId)
					l.add(a);
		}
		return l;
	}

	static boolean expired(JSONObject ecvType) {
		return ecvType.optString("end_day").compareTo(today()) < 0;
	}

	static JSONObject ecvBySn(Store s, String sn) {
		for (JSONObject e : GoodsApi.objects(s, "ecvs"))
			if (e.optString("sn").equalsIgnoreCase(sn.trim()))
				return e;
		return null;
	}

	// a voucher this user may spend: his own or a free paper one (not a points-exchange one), unused and not expired
	static JSONObject usableEcv(Store s, JSONObject u, String sn) {
		JSONObject e = sn == null || sn.isEmpty() ? null : ecvBySn(s, sn);
		if (e == null || e.optInt("use_order_id") != 0)
			return null;
		JSONObject t = s.find("ecv_types", e.optInt("type_id"));
		int owner = e.optInt("user_id");
		return !expired(t) && (owner == u.optInt("id") || owner == 0 && t.optInt("score") == 0) ? e : null;
	}

	// ---- cart ----
	static JSONObject cartGoods(Call c) {
		JSONObject cart = (JSONObject) c.session.attrs.get("cart");
		return cart == null ? null : c.store().find("goods", cart.optInt("goods_id"));
	}

	static int cartNumber(Call c) {
		return ((JSONObject) c.session.attrs.get("cart")).optInt("number");
	}

	static Object cart(Call c) throws Exception {
		JSONObject u = c.user(), g = c.store().find("goods", c.getInt("id", 0));
		if (u == null)
			return fail(c, 1, "请先登录", new JSONObject());
		if (g == null || g.getLong("end_time") * 1000 < System.currentTimeMillis())
			return fail(c, 1, "该团购不存在或已结束", new JSONObject());
		int max = g.getInt("max_bought"), num = Math.max(1, c.getInt("num", 1));
		if (max > 0)
			num = Math.min(num, max);
		c.session.attrs.put("cart", new JSONObject().put("goods_id", g.getInt("id")).put("number", num));
		JSONArray cons = new JSONArray();
		for (JSONObject d : mine(c, "consignees"))
			cons.put(new JSONObject().put("is_default", d.getInt("is_default")).put("consignee", d.getString("consignee")).put("zip", d.getString("zip"))
					.put("address", d.getString("address")).put("id", String.valueOf(d.getInt("id"))));
		JSONObject info = new JSONObject().put("name", g.getString("name")).put("max_bought", max).put("id", g.getInt("id")).put("goods_type", g.getInt("goods_type"))
				.put("attr", new JSONObject().put("at_refund", g.getInt("refund_anytime")).put("ot_refund", g.getInt("refund_outtime")));
		return GoodsApi.data(new JSONObject().put("number", num).put("unit_price", g.getDouble("shop_price")).put("total_price", r2(num * g.getDouble("shop_price")))
				.put("user_mobile", u.getString("mobile_phone")).put("goods_info", info).put("user_consignee_list", cons));
	}

	static Object check(Call c) throws Exception {
		JSONObject u = c.user(), g = cartGoods(c);
		if (u == null)
			return fail(c, -1, "请先登录", new JSONObject());
		if (g == null)
			return fail(c, 1, "购物车为空", new JSONObject());
		JSONArray ecvs = new JSONArray(), deliveries = new JSONArray();
		for (JSONObject e : mine(c, "ecvs"))
			if (usableEcv(c.store(), u, e.getString("sn")) != null) {
				JSONObject t = c.store().find("ecv_types", e.getInt("type_id"));
				ecvs.put(new JSONObject().put("sn", e.getString("sn")).put("name", t.getString("name")).put("money", String.valueOf(t.getDouble("money"))));
			}
		if (g.getInt("goods_type") == 1)
			for (JSONObject d : GoodsApi.objects(c.store(), "deliveries"))
				deliveries.put(new JSONObject().put("id", String.valueOf(d.getInt("id"))).put("name", d.getString("name")));
		int num = cartNumber(c);
		return GoodsApi.data(new JSONObject().put("goods_type", g.getInt("goods_type")).put("activity_type", activities(c.store(), g.getInt("id")).isEmpty() ? 0 : 1)
				.put("number", num).put("total_price", r2(num * g.getDouble("shop_price"))).put("goods_name", g.getString("name"))
				.put("user_info", new JSONObject().put("score", u.getInt("score"))).put("avalid_ecv", ecvs).put("delivery_list", deliveries));
	}

	// cart total (sums for the choices) and cart done (the same sums become an order)
	static Object total(Call c, boolean done) throws Exception {
		Store s = c.store();
		JSONObject u = c.user(), g = cartGoods(c);
		if (u == null)
			return fail(c, -1, "请先登录", new JSONObject());
		if (g == null)
			return fail(c, 1, "购物车为空", new JSONObject());
		int num = cartNumber(c);
		double goodsTotal = r2(num * g.getDouble("shop_price")), fee = 0;
		JSONObject dl = g.getInt("goods_type") == 1 ? s.find("deliveries", c.getInt("delivery_id", 0)) : null;
		if (dl != null)
			fee = dl.getDouble("fee");
		double left = goodsTotal + fee, discount = 0;
		int actId = 0;
		for (JSONObject a : activities(s, g.getInt("id")))
			if (a.getInt("id") == c.getInt("activity_id", 0)) {
				actId = a.getInt("id");
				discount = Math.min(left, a.getDouble("money"));
			}
		left -= discount;
		JSONObject e = usableEcv(s, u, c.get("ecv_sn"));
		double ecvMoney = e == null ? 0 : Math.min(left, s.find("ecv_types", e.getInt("type_id")).getDouble("money"));
		left -= ecvMoney;
		// 100 points = 1 yuan, at most 10% of the deal price (the client caps the points at total_price*10)
		int score = Math.max(0, Math.min(c.getInt("score", 0), Math.min(u.getInt("score"), (int) (goodsTotal * 10))));
		double scoreMoney = Math.min(left, score / 100.0);
		left -= scoreMoney;
		double credit = "1".equals(c.get("is_credit_all")) ? r2(Math.min(left, u.getDouble("money"))) : 0;
		left = r2(left - credit);
		if (!done)
			return GoodsApi.data(new JSONObject().put("credit", "1".equals(c.get("is_credit_all")) ? credit : u.getDouble("money")).put("delivery_fee", fee)
					.put("ecv_fee", ecvMoney).put("goods_total_price", goodsTotal).put("total_price", left).put("l_money_str", score > 0 ? r2(scoreMoney) + "元" : ""));
		JSONObject pay = s.find("payments", c.getInt("payment_id", 0));
		if (left > 0 && pay == null)
			return fail(c, 1, "请选择支付方式", new JSONObject());
		JSONObject cons = null;
		if (g.getInt("goods_type") == 1) {
			JSONObject d = own(c, "consignees", c.getInt("user_consignee_id", 0));
			if (d == null || dl == null)
				return fail(c, 1, d == null ? "请选择收货地址" : "请选择配送方式", new JSONObject());
			cons = address(s, d, true);
		}
		if (c.get("ecv_sn") != null && !c.get("ecv_sn").isEmpty() && e == null)
			return fail(c, 1, "代金券不可用", new JSONObject());
		int id = s.nextId("orders");
		JSONObject o = new JSONObject().put("id", id).put("sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id)).put("user_id", u.getInt("id"))
				.put("goods_id", g.getInt("id")).put("number", num).put("unit_price", g.getDouble("shop_price")).put("goods_total", goodsTotal).put("delivery_id", dl == null ? 0 : dl.getInt("id"))
				.put("delivery_fee", fee).put("activity_id", actId).put("discount", r2(discount)).put("ecv_money", r2(ecvMoney)).put("score", score).put("score_money", r2(scoreMoney))
				.put("credit", credit).put("pay", left).put("payment_id", left > 0 ? pay.getInt("id") : 0).put("consignee", cons == null ? "" : cons)
				.put("mobile", c.get("user_mobile_phone", u.getString("mobile_phone"))).put("memo", c.get("memo", "")).put("is_no_sms", c.getInt("is_no_sms", 0))
				.put("create_time", now()).put("money_status", 0).put("delivery_status", 0).put("rate_id", 0).put("is_cancel", 0);
		s.list("orders").put(o);
		u.put("money", r2(u.getDouble("money") - credit)).put("score", u.getInt("score") - score);
		if (e != null)
			e.put("user_id", u.getInt("id")).put("use_order_id", id).put("use_time", now());
		if (left == 0)
			paid(s, o);
		c.session.attrs.remove("cart");
		return c.reply(0, left == 0 ? "下单成功，订单已支付" : "下单成功，请尽快支付", new JSONObject().put("data",
				new JSONObject().put("order_id", String.valueOf(id)).put("money_status", String.valueOf(o.getInt("money_status")))));
	}

	static Object ecvCheck(Call c) throws Exception {
		if (c.user() == null)
			return c.reply(-1, "请先登录", new JSONObject());
		if (cartGoods(c) == null)
			return c.reply(1, "购物车为空", new JSONObject());
		String sn = c.get("ecv_sn", "");
		if (ecvBySn(c.store(), sn) == null)
			return c.reply(1, "代金券不存在", new JSONObject());
		if (usableEcv(c.store(), c.user(), sn) == null)
			return c.reply(1, "代金券已使用、已过期或不属于您", new JSONObject());
		return c.reply(0, "代金券可以使用", new JSONObject());
	}

	// ---- orders and payment ----
	// payment is done, by any route: coupons (one per unit) for a coupon deal
	static void paid(Store s, JSONObject o) throws Exception {
		if (o.getInt("money_status") == 2)
			return;
		JSONObject g = goods(s, o);
		o.put("money_status", 2).put("pay_time", now());
		g.put("buy_count", g.getInt("buy_count") + o.getInt("number"));
		if (g.getInt("goods_type") != 1)
			for (int i = 0; i < o.getInt("number"); i++)
				s.list("groupbonds").put(new JSONObject().put("id", s.nextId("groupbonds")).put("sn", String.format("%06d%06d", RND.nextInt(1000000), RND.nextInt(1000000)))
						.put("order_id", o.getInt("id")).put("user_id", o.getInt("user_id")).put("goods_id", g.getInt("id")).put("create_time", now()).put("end_time", day(g))
						.put("use_time", "").put("depart_id", 0).put("refund", 0).put("uncharge_id", 0));
	}

	static String sign(JSONObject o) throws Exception {
		return Call.md5(o.getString("sn") + "|" + o.getDouble("pay"));
	}

	static Object pay(Call c) throws Exception {
		JSONObject o = order(c, c.getInt("id", 0));
		if (o == null)
			return fail(c, 1, "订单不存在", new JSONObject().put("payment_name", "").put("payment_str", "").put("money", 0));
		JSONObject p = c.store().find("payments", o.getInt("payment_id"));
		String name = p == null ? "余额支付" : p.getString("name"), code = p == null ? "" : p.getString("code"), str = "";
		if (o.getInt("money_status") == 2)
			return fail(c, 2, "订单已支付", new JSONObject().put("payment_name", name).put("payment_str", "").put("money", o.getDouble("pay")));
		if (code.equals("Walipay"))
			str = host(c) + "/appapi/index.php?m=order&a=wap&id=" + o.getInt("id") + "&sn=" + o.getString("sn");
		else if (code.equals("NMalipay")) {
			str = "partner=\"2088000000000000\"&out_trade_no=\"" + o.getString("sn") + "\"&subject=\"" + goods(c.store(), o).getString("name") + "\"&total_fee=\""
					+ o.getDouble("pay") + "\"&notify_url=\"" + host(c) + "/appapi/index.php?m=order&a=notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			str += "&sign=\"" + Call.md5(str) + "\"&sign_type=\"MD5\"";
		} else if (code.equals("WXPay")) {
			String t = String.valueOf(System.currentTimeMillis() / 1000), nonce = Call.md5(t + RND.nextInt());
			str = new JSONObject().put("partnerid", "1900000109").put("prepayid", "wx" + o.getString("sn")).put("package", "Sign=WXPay").put("noncestr", nonce)
					.put("timestamp", t).put("sign", Call.md5(o.getString("sn") + nonce + t).toUpperCase()).toString();
		}
		return GoodsApi.data(new JSONObject().put("payment_name", name).put("payment_str", str).put("money", o.getDouble("pay")));
	}

	// the stand-in payment gateway's page; its link returns to the shop's callback, signed
	static Object wapPage(Call c) throws Exception {
		JSONObject o = c.store().find("orders", c.getInt("id", 0));
		if (o == null || !o.getString("sn").equals(c.get("sn", "")) || o.getInt("is_cancel") == 1)
			return page("支付", "<p>订单不存在</p>");
		if (o.getInt("money_status") == 2)
			return page("支付", "<p>订单已支付</p>");
		String back = host(c) + "/appapi/wpay_callback.php?result=success&id=" + o.getInt("id") + "&sign=" + sign(o);
		return page("支付宝WAP支付", "<p>订单号：" + o.getString("sn") + "</p><p>" + goods(c.store(), o).getString("name") + "</p><p>应付：¥" + o.getDouble("pay")
				+ "</p><a id=\"pay\" href=\"" + back + "\">确认支付</a>");
	}

	static Object wapCallback(Call c) throws Exception {
		JSONObject o = c.store().find("orders", c.getInt("id", 0));
		if (o == null || !"success".equals(c.get("result")) || !sign(o).equals(c.get("sign")))
			return page("支付结果", "<p>支付失败</p>");
		paid(c.store(), o);
		return page("支付结果", "<p>支付成功</p>");
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static Object paySuccess(Call c) throws Exception {
		JSONObject o = order(c, c.getInt("id", 0)), d = new JSONObject().put("goods_name", "").put("gb_list", new JSONArray()).put("othter_goods", new JSONArray());
		if (o == null)
			return fail(c, 1, "订单不存在", d);
		Store s = c.store();
		JSONObject g = goods(s, o);
		d.put("goods_name", g.getString("name"));
		if (o.getInt("money_status") == 2)
			if (g.getInt("goods_type") == 1)
				d.getJSONArray("gb_list").put(new JSONObject().put("sn", ""));
			else
				for (JSONObject b : couponsOf(s, o))
					d.getJSONArray("gb_list").put(new JSONObject().put("id", b.getInt("id")).put("sn", b.getString("sn")));
		List<JSONObject> l = GoodsApi.objects(s, "goods");
		l.sort((a, b) -> b.optInt("buy_count") - a.optInt("buy_count"));
		for (JSONObject x : l)
			if (x != g && d.getJSONArray("othter_goods").length() < 4)
				d.getJSONArray("othter_goods").put(new JSONObject().put("buy_count", x.getInt("buy_count")).put("id", x.getInt("id")).put("img_url", x.getString("img_url"))
						.put("market_price", x.getDouble("market_price")).put("name", x.getString("name")).put("no_book", x.getInt("no_book")).put("shop_price", x.getDouble("shop_price")));
		return GoodsApi.data(d);
	}

	static Object orders(Call c) throws Exception {
		Store s = c.store();
		int st = c.getInt("status", 1);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : mine(c, "orders"))
			if (o.optInt("is_cancel") == 0 && listStatus(s, o) == st)
				l.add(0, o);
		JSONArray a = new JSONArray();
		for (JSONObject o : GoodsApi.page(l, c.getInt("p", 1))) {
			JSONObject g = goods(s, o);
			a.put(new JSONObject().put("create_time", o.getString("create_time")).put("goods_id", g.getInt("id")).put("goods_name", g.getString("name"))
					.put("goods_status", goodsStatus(s, o)).put("id", o.getInt("id")).put("img_url", g.getString("img_url")).put("is_clear", isClear(o)).put("is_lottery", 0)
					.put("is_refundable", st == 2 ? refundable(s, o) : 0).put("money_status", o.getInt("money_status")).put("number", o.getInt("number"))
					.put("order_total_price", r2(o.getDouble("credit") + o.getDouble("pay"))).put("rate_id", o.getInt("rate_id")).put("rateable", st == 4 ? 1 : 0)
					.put("shop_price", o.getDouble("unit_price")).put("sn", o.getString("sn")).put("status", st).put("stock_is_over", 0));
		}
		return GoodsApi.data(a);
	}

	// physical goods: delivery_status 0 not sent, 1 sent, 2 received; coupon deals: 1 once a coupon was used
	static int goodsStatus(Store s, JSONObject o) {
		if (goods(s, o).optInt("goods_type") == 1)
			return o.optInt("delivery_status");
		for (JSONObject b : couponsOf(s, o))
			if (!b.optString("use_time").isEmpty())
				return 1;
		return 0;
	}

	static Object info(Call c) throws Exception {
		JSONObject o = order(c, c.getInt("id", 0));
		if (o == null)
			return fail(c, 1, "订单不存在", new JSONObject());
		Store s = c.store();
		JSONObject g = goods(s, o), p = s.find("payments", o.getInt("payment_id")), dl = s.find("deliveries", o.getInt("delivery_id"));
		boolean real = g.getInt("goods_type") == 1;
		int gs = goodsStatus(s, o);
		JSONArray gb = new JSONArray();
		for (JSONObject b : couponsOf(s, o))
			gb.put(new JSONObject().put("id", b.getInt("id")).put("sn", b.getString("sn")).put("status", couponStatus(b)));
		return GoodsApi.data(new JSONObject().put("sn", o.getString("sn")).put("create_time", o.getString("create_time")).put("ecv_money", o.getDouble("ecv_money"))
				.put("order_total_price", r2(o.getDouble("credit") + o.getDouble("pay"))).put("delivery_fee", o.getDouble("delivery_fee")).put("payment_fee", 0)
				.put("order_incharge", o.getInt("money_status") == 2 ? r2(o.getDouble("credit") + o.getDouble("pay")) : o.getDouble("credit"))
				.put("payment", String.valueOf(o.getInt("payment_id"))).put("money_status", String.valueOf(o.getInt("money_status"))).put("goods_status", String.valueOf(gs))
				.put("mobile_phone_sms", o.getString("mobile")).put("delivery", String.valueOf(o.getInt("delivery_id")))
				.put("discount", r2(o.getDouble("discount") + o.getDouble("score_money"))).put("order_all_price", r2(o.getDouble("goods_total") + o.getDouble("delivery_fee")))
				.put("payment_name", p == null ? "" : p.getString("name")).put("delivery_name", dl == null ? "" : dl.getString("name"))
				.put("order_status_format", LIST_STATUS[listStatus(s, o)]).put("is_delivery", real ? 1 : 0).put("goods_name", g.getString("name"))
				.put("money_status_format", o.getInt("money_status") == 2 ? "已支付" : "未支付")
				.put("goods_status_format", real ? new String[] { "未发货", "已发货", "已收货" }[gs] : gs == 1 ? "已消费" : "未消费").put("consignee", o.get("consignee")).put("gb_list", gb));
	}

	// refund (coupons that can be refunded, with their ids) and refund_view (coupons being refunded, with the refund ids)
	static Object refundPage(Call c, boolean view) throws Exception {
		JSONObject o = order(c, c.getInt("id", 0));
		if (o == null || o.getInt("money_status") != 2)
			return fail(c, 1, "订单不存在", new JSONObject());
		Store s = c.store();
		JSONObject g = goods(s, o), sp = supplier(s, g);
		JSONArray gb = new JSONArray();
		for (JSONObject b : couponsOf(s, o))
			if (view ? b.getInt("refund") == 1 : usable(b))
				gb.put(new JSONObject().put("sn", b.getString("sn")).put("status", couponStatus(b)).put(view ? "uncharge_id" : "id", b.getInt(view ? "uncharge_id" : "id")));
		return GoodsApi.data(new JSONObject().put(view ? "id" : "order_id", o.getInt("id")).put(view ? "sn" : "order_sn", o.getString("sn"))
				.put(view ? "goods_name" : "godos_name", g.getString("name")).put("buy_time", o.optString("pay_time", o.getString("create_time"))).put("end_time", day(g))
				.put("supplier_name", sp.getString("name")).put("supplier_address", sp.getString("address")).put("supplier_tel", sp.getString("tel")).put("gb_list", gb));
	}

	static Object doRefund(Call c) throws Exception {
		JSONObject o = order(c, c.getInt("id", 0));
		if (c.user() == null)
			return c.reply(-1, "请先登录", new JSONObject());
		List<String> ids = c.all("groupbond_ids[]"), why = c.all("refund_reson[]");
		if (o == null || o.getInt("money_status") != 2 || ids.isEmpty() || String.join("", why).trim().isEmpty())
			return c.reply(1, "请选择团购券和退款原因", new JSONObject());
		Store s = c.store();
		if (goods(s, o).getInt("refund_anytime") != 1)
			return c.reply(1, "该团购不支持退款", new JSONObject());
		List<JSONObject> l = new ArrayList<>();
		for (String id : ids) {
			JSONObject b = s.find("groupbonds", id.trim().matches("\\d{1,9}") ? Integer.parseInt(id.trim()) : 0);
			if (b == null || b.getInt("order_id") != o.getInt("id") || !usable(b))
				return c.reply(1, "团购券不能退款", new JSONObject());
			l.add(b);
		}
		for (JSONObject b : l) {
			int rid = s.nextId("refunds");
			s.list("refunds").put(new JSONObject().put("id", rid).put("user_id", o.getInt("user_id")).put("order_id", o.getInt("id")).put("groupbond_id", b.getInt("id"))
					.put("reason", String.join(";", why)).put("create_time", now()).put("status", 0));
			b.put("refund", 1).put("uncharge_id", rid);
		}
		return c.reply(0, "退款申请已提交", new JSONObject());
	}

	static Object refundCancel(Call c) throws Exception {
		if (c.user() == null)
			return c.reply(-1, "请先登录", new JSONObject());
		Store s = c.store();
		List<JSONObject> l = new ArrayList<>();
		for (String id : c.all("ids[]")) {
			JSONObject r = own(c, "refunds", id.trim().matches("\\d{1,9}") ? Integer.parseInt(id.trim()) : 0);
			if (r == null || r.getInt("status") != 0)
				return c.reply(1, "退款申请不存在", new JSONObject());
			l.add(r);
		}
		if (l.isEmpty())
			return c.reply(1, "请选择退款的团购券", new JSONObject());
		for (JSONObject r : l) {
			r.put("status", -1);
			s.find("groupbonds", r.getInt("groupbond_id")).put("refund", 0).put("uncharge_id", 0);
		}
		return c.reply(0, "已取消退款", new JSONObject());
	}

	// ---- coupons ----
	static boolean ofType(Store s, JSONObject b, int type) {
		JSONObject o = s.find("orders", b.optInt("order_id"));
		return o != null && o.optInt("money_status") == 2 && b.optInt("refund") == 0 && b.optString("use_time").isEmpty() == (type == 1);
	}

	static Object coupons(Call c) throws Exception {
		Store s = c.store();
		int type = c.getInt("gb_type", 1);
		Map<Integer, List<JSONObject>> m = new LinkedHashMap<>();
		List<JSONObject> mine = mine(c, "groupbonds");
		for (int i = mine.size() - 1; i >= 0; i--)
			if (ofType(s, mine.get(i), type))
				m.computeIfAbsent(mine.get(i).getInt("goods_id"), k -> new ArrayList<>()).add(mine.get(i));
		JSONArray a = new JSONArray();
		for (Integer gid : GoodsApi.page(new ArrayList<>(m.keySet()), c.getInt("p", 1))) {
			JSONObject g = s.find("goods", gid);
			String used = "";
			for (JSONObject b : m.get(gid))
				used = b.getString("use_time").compareTo(used) > 0 ? b.getString("use_time") : used;
			a.put(new JSONObject().put("goods_name", g.getString("name")).put("goods_id", gid).put("end_time", m.get(gid).get(0).getString("end_time")).put("use_time", used)
					.put("gb_count", m.get(gid).size()).put("img_url", g.getString("img_url")).put("shop_price", g.getDouble("shop_price"))
					.put("market_price", g.getDouble("market_price")).put("supplier_name", supplier(s, g).getString("name")));
		}
		return GoodsApi.data(a);
	}

	static Object couponList(Call c) throws Exception {
		Store s = c.store();
		JSONObject g = s.find("goods", c.getInt("goods_id", 0));
		JSONObject body = new JSONObject().put("data", new JSONArray()).put("depart_list", new JSONArray()).put("goods_name", "").put("serivce_tel", "");
		if (g == null || c.user() == null)
			return c.reply(1, g == null ? "团购不存在" : "请先登录", body);
		for (JSONObject b : mine(c, "groupbonds"))
			if (b.getInt("goods_id") == g.getInt("id") && ofType(s, b, c.getInt("gb_type", 1)))
				body.getJSONArray("data").put(new JSONObject().put("buy_time", b.getString("create_time")).put("end_time", b.getString("end_time")).put("id", b.getInt("id"))
						.put("market_price", g.getDouble("market_price")).put("shop_price", g.getDouble("shop_price")).put("sn", b.getString("sn")).put("use_time", b.getString("use_time")));
		JSONArray ds = g.getJSONArray("depart_ids");
		for (int i = 0; i < ds.length(); i++) {
			JSONObject d = s.find("departs", ds.getInt(i));
			body.getJSONArray("depart_list").put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")).put("tel", d.getString("tel")));
		}
		return Call.ok(body.put("goods_name", g.getString("name")).put("serivce_tel", supplier(s, g).getString("tel")));
	}

	static Object useCoupons(Call c) throws Exception {
		if (c.user() == null)
			return c.reply(-1, "请先登录", new JSONObject());
		Store s = c.store();
		int depart = c.getInt("depart_id", 0);
		List<JSONObject> l = new ArrayList<>();
		for (String id : c.all("gb_ids[]")) {
			JSONObject b = own(c, "groupbonds", id.trim().matches("\\d{1,9}") ? Integer.parseInt(id.trim()) : 0);
			if (b == null || !ofType(s, b, 1) || !s.find("goods", b.getInt("goods_id")).getJSONArray("depart_ids").toString().matches(".*\\b" + depart + "\\b.*"))
				return c.reply(1, "团购券不能在该门店使用", new JSONObject());
			l.add(b);
		}
		if (l.isEmpty())
			return c.reply(1, "请选择团购券", new JSONObject());
		for (JSONObject b : l)
			b.put("use_time", now()).put("depart_id", depart);
		return c.reply(0, "验证成功，已消费" + l.size() + "张团购券", new JSONObject());
	}

	static Object couponInfo(Call c) throws Exception {
		JSONObject b = own(c, "groupbonds", c.getInt("id", 0));
		if (b == null)
			return fail(c, 1, "团购券不存在", new JSONObject());
		Store s = c.store();
		JSONObject g = s.find("goods", b.getInt("goods_id")), sp = supplier(s, g), d = s.find("departs", b.getInt("depart_id"));
		return GoodsApi.data(new JSONObject().put("sn", b.getString("sn")).put("goods_name", g.getString("name")).put("create_time", b.getString("create_time"))
				.put("end_time", b.getString("end_time")).put("status", couponStatus(b)).put("supplier_name", d == null ? sp.getString("name") : d.getString("name"))
				.put("supplier_tel", d == null ? sp.getString("tel") : d.getString("tel")).put("supplier_address", d == null ? sp.getString("address") : d.getString("address"))
				.put("qrcode_url", host(c) + "/img/qr_" + b.getString("sn") + ".png"));
	}

	// ---- vouchers ----
	static Object ecvs(Call c) throws Exception {
		Store s = c.store();
		if (c.user() == null)
			return c.reply(1, "请先登录", new JSONObject().put("data", new JSONArray()).put("act_list", new JSONArray()));
		List<JSONObject> l = mine(c, "ecvs"), a = new ArrayList<>();
		for (int i = l.size() - 1; i >= 0; i--) {
			JSONObject e = l.get(i), t = s.find("ecv_types", e.getInt("type_id"));
			a.add(new JSONObject().put("available", ecvStatus(s, c.user(), e).startsWith("有效") ? 1 : 0).put("id", e.getInt("id")).put("money", t.getDouble("money"))
					.put("name", t.getString("name")).put("sn", e.getString("sn")).put("status", ecvStatus(s, c.user(), e)));
		}
		return Call.ok(new JSONObject().put("data", new JSONArray(GoodsApi.page(a, c.getInt("p", 1)))).put("act_list", s.list("ecv_acts")));
	}

	static String ecvStatus(Store s, JSONObject u, JSONObject e) {
		return usableEcv(s, u, e.optString("sn")) != null ? "有效期至" + s.find("ecv_types", e.optInt("type_id")).optString("end_day") : e.optInt("use_order_id") != 0 ? "已使用" : "已过期";
	}

	// a user's voucher (from the voucher list) or a points-exchange voucher type (from the exchange list, showing a free serial to add)
	static Object ecvInfo(Call c) throws Exception {
		Store s = c.store();
		int id = c.getInt("id", 0);
		JSONObject e = own(c, "ecvs", id), t = s.find("ecv_types", id);
		if (e != null) {
			String st = ecvStatus(s, c.user(), e);
			return GoodsApi.data(new JSONObject().put("name", s.find("ecv_types", e.getInt("type_id")).getString("name")).put("sn", e.getString("sn")).put("status", st)
					.put("available", st.startsWith("有效") ? 1 : 0));
		}
		if (t == null || t.getInt("score") == 0)
			return fail(c, 1, "代金券不存在", new JSONObject());
		for (JSONObject x : GoodsApi.objects(s, "ecvs"))
			if (x.getInt("type_id") == id && x.getInt("user_id") == 0 && x.getInt("use_order_id") == 0)
				e = x;
		if (e == null)
			s.list("ecvs").put(e = new JSONObject().put("id", s.nextId("ecvs")).put("sn", "JF" + String.format("%08d", RND.nextInt(100000000))).put("type_id", id)
					.put("user_id", 0).put("use_order_id", 0).put("use_time", ""));
		return GoodsApi.data(new JSONObject().put("name", t.getString("name")).put("sn", e.getString("sn"))
				.put("status", t.getInt("score") + "积分兑换，有效期至" + t.getString("end_day")).put("available", expired(t) ? 0 : 1));
	}

	// the voucher with this serial becomes the user's; a points-exchange one costs its points
	static Object ecvAdd(Call c) throws Exception {
		JSONObject u = c.user(), e = ecvBySn(c.store(), c.get("ecv_sn", ""));
		if (u == null)
			return c.reply(1, "请先登录", new JSONObject());
		if (e == null)
			return c.reply(1, "未找到该代金券", new JSONObject());
		JSONObject t = c.store().find("ecv_types", e.getInt("type_id"));
		if (e.getInt("user_id") != 0)
			return c.reply(1, "该代金券已被领取", new JSONObject());
		if (expired(t))
			return c.reply(1, "该代金券已过期", new JSONObject());
		if (u.getInt("score") < t.getInt("score"))
			return c.reply(1, "积分不足", new JSONObject());
		u.put("score", u.getInt("score") - t.getInt("score"));
		e.put("user_id", u.getInt("id"));
		return c.reply(0, "添加代金券成功", new JSONObject());
	}

	// ---- addresses ----
	static JSONObject address(Store s, JSONObject d, boolean list) throws Exception {
		JSONObject a = new JSONObject().put("id", d.getInt("id")).put("consignee", d.getString("consignee")).put("address", d.getString("address")).put("zip", d.getString("zip"))
				.put("mobile_phone", d.getString("mobile_phone")).put("is_default", list ? (Object) d.getInt("is_default") : String.valueOf(d.getInt("is_default")));
		for (int i = 1; i <= 4; i++) {
			a.put("region_lv" + i, String.valueOf(d.getInt("region_lv" + i)));
			if (list)
				a.put("region_lv" + i + "_name", s.find("regions", d.getInt("region_lv" + i)).getString("name"));
		}
		return a;
	}

	static Object saveAddress(Call c, boolean add) throws Exception {
		Store s = c.store();
		JSONObject u = c.user(), d = add ? new JSONObject() : own(c, "consignees", c.getInt("id", 0));
		if (u == null)
			return c.reply(-1, "请先登录", new JSONObject());
		if (d == null)
			return c.reply(1, "地址不存在", new JSONObject());
		for (String k : new String[] { "consignee", "address", "zip", "mobile_phone" })
			if (c.get(k, "").trim().isEmpty())
				return c.reply(1, "请填写完整的收货信息", new JSONObject());
		for (int i = 2; i <= 4; i++) {
			JSONObject r = s.find("regions", c.getInt("region_lv" + i, 0));
			if (r == null || r.getInt("pid") != c.getInt("region_lv" + (i - 1), 0))
				return c.reply(1, "请选择所在地区", new JSONObject());
		}
		boolean def = "1".equals(c.get("is_default")) || mine(c, "consignees").isEmpty();
		if (def)
			for (JSONObject o : mine(c, "consignees"))
				o.put("is_default", 0);
		for (String k : new String[] { "consignee", "address", "zip", "mobile_phone" })
			d.put(k, c.get(k).trim());
		for (int i = 1; i <= 4; i++)
			d.put("region_lv" + i, c.getInt("region_lv" + i, 0));
		d.put("is_default", def ? 1 : 0);
		if (add)
			s.list("consignees").put(d.put("id", s.nextId("consignees")).put("user_id", u.getInt("id")));
		return c.reply(0, add ? "添加地址成功" : "修改地址成功", new JSONObject());
	}
}
