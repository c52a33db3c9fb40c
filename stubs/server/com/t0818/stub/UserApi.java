// Stand-in for the shop server: users, login (password and QQ), SMS steps, feedback, update check.
package com.t0818.stub;

import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class UserApi {
	static final String KEY = "LOGIN_KEY_PLACEHOLDER";

	static void register() {
		ShopServer.route("user", "login", UserApi::login);
		ShopServer.route("user", "login_qq", UserApi::qqPage);
		ShopServer.route("user", "logout", c -> {
			c.session.user = null;
			c.session.attrs.clear();
			return c.reply(0, "注销成功", new JSONObject());
		});
		ShopServer.route("user", "stats", c -> {
			JSONObject u = c.user();
			int exp = u == null ? 0 : u.getInt("exp"), next = 0;
			JSONArray lv = c.store().list("levels");
			for (int i = lv.length() - 1; i >= 0; i--)
				if (lv.getInt(i) > exp)
					next = lv.getInt(i);
			return c.reply(u == null ? 1 : 0, u == null ? "请先登录" : "", new JSONObject().put("level", new JSONObject().put("exp", exp).put("next_level_exp", next == 0 ? exp : next)));
		});
		ShopServer.route("user", "modify_name", c -> {
			String name = c.get("user_name", "").trim();
			if (c.user() == null)
				return c.reply(-1, "请先登录", new JSONObject());
			if (name.isEmpty() || c.findUser(name) != null)
				return c.reply(1, name.isEmpty() ? "昵称不能为空" : "该昵称已被使用", new JSONObject());
			c.user().put("user_name", name);
			return c.reply(0, "修改成功", new JSONObject());
		});
		ShopServer.route("user", "modify_pwd", c -> {
			JSONObject u = c.user();
			String p = c.get("password", "");
			if (u == null)
				return c.reply(-1, "请先登录", new JSONObject());
			if (!Call.checkPwd(u, c.get("old_password"), c.get("t")))
				return c.reply(1, "原密码错误", new JSONObject());
			if (p.length() < 6 || !p.equals(c.get("confirm_password")))
				return c.reply(1, "两次密码不一致", new JSONObject());
			u.put("pwd_h", Call.md5(p + KEY));
			c.session.user = null;
			return c.reply(0, "密码修改成功，请重新登录", new JSONObject());
		});
		ShopServer.route("user", "mobile_bind_verify", c -> {
			String m = c.get("mobile", "");
			if (c.user() == null)
				return c.reply(-1, "请先登录", new JSONObject());
			if (!m.matches("1\\d{10}"))
				return c.reply(1, "手机号码不正确", new JSONObject());
			c.store().sendSms(m);
			return c.reply(0, "验证码已发送", new JSONObject());
		});
		ShopServer.route("user", "mobile_bind", c -> {
			String m = c.get("mobile", "");
			if (c.user() == null)
				return c.reply(-1, "请先登录", new JSONObject());
			if (!c.get("mobile_verify", "").equals(c.store().lastSms(m)))
				return c.reply(1, "验证码错误", new JSONObject());
			c.user().put("mobile_phone", m).put("mobile_status", 1);
			return c.reply(0, "绑定成功", new JSONObject());
		});
		ShopServer.route("user", "mobile_bind_new", c -> {
			String m = c.get("new_mobile", "");
			if (c.user() == null)
				return c.reply(-1, "请先登录", new JSONObject());
			if (!m.matches("1\\d{10}") || !Call.checkPwd(c.user(), c.get("password"), c.get("t")))
				return c.reply(1, "请输入正确的密码", new JSONObject());
			c.user().put("mobile_phone", m).put("mobile_status", 1);
			return c.reply(0, "更换成功", new JSONObject());
		});
		ShopServer.route("user", "reg", c -> sms(c, false));
		ShopServer.route("user", "forgot_pwd", c -> sms(c, true));
		ShopServer.route("user", "reg_mobile_verify", UserApi::verify);
		ShopServer.route("user", "forgot_pwd_verify", UserApi::verify);
		ShopServer.route("user", "reg_set_pwd", c -> setPwd(c, false));
		ShopServer.route("user", "reset_pwd", c -> setPwd(c, true));
		ShopServer.route("message", "feedback", c -> {
			String m = c.get("message", ""), contact = c.get("contact", "");
			if (m.isEmpty() || contact.isEmpty())
				return c.reply(1, "请填写反馈内容和联系方式", new JSONObject());
			c.store().list("feedbacks").put(new JSONObject().put("id", c.store().nextId("feedbacks")).put("user_id", c.user() == null ? 0 : c.user().getInt("id"))
					.put("message", m).put("contact", contact).put("time", System.currentTimeMillis() / 1000));
			return c.reply(0, "感谢您的反馈", new JSONObject());
		});
		// offer the stored version when it is newer than the caller's; otherwise a non-object body
		ShopServer.route("update", "check", c -> {
			JSONObject up = c.store().data.getJSONObject("update");
			return Call.ok(up.getDouble("version") > Double.parseDouble(c.get("version", "0")) ? up : "");
		});
		ShopServer.route("/download/app.apk", "", c -> {
			byte[] zip = new byte[22]; // an empty zip archive
			zip[0] = 'P';
			zip[1] = 'K';
			zip[2] = 5;
			zip[3] = 6;
			return zip;
		});
	}

	static JSONObject userBody(JSONObject u) throws Exception {
		JSONObject b = new JSONObject().put("id", String.valueOf(u.getInt("id")));
		for (String k : new String[] { "user_name", "money", "score", "exp", "level", "mobile_phone", "mobile_status", "email", "email_status", "status" })
			b.put(k, u.get(k));
		return b;
	}

	// password login, and QQ login (after the login_qq callback put the QQ account into this session)
	static Object login(Call c) throws Exception {
		JSONObject u;
		if ("1".equals(c.get("is_third_login"))) {
			u = (JSONObject) c.session.attrs.get("qq");
			if (u == null || !Call.md5("THIRD_LOGIN_SECRET").equalsIgnoreCase(c.get("third_p", "")))
				return c.reply(1, "QQ登录失败", new JSONObject());
			String pwd = Call.md5(c.session.id + System.nanoTime()), t = String.valueOf(System.currentTimeMillis() / 1000);
			u.put("tp_pwd", pwd);
			c.session.user = u;
			JSONObject tp = new JSONObject().put("pwd", pwd).put("t", t);
			return c.reply(0, "登录成功", userBody(u).put("login", Base64.getEncoder().encodeToString(tp.toString().getBytes("UTF-8"))));
		}
		u = c.findUser(c.get("user_name", ""));
		if (u == null || !Call.checkPwd(u, c.get("password"), c.get("t")))
			return c.reply(1, "用户名或密码错误", new JSONObject());
		c.session.user = u;
		c.newCookie = true;
		return c.reply(0, "登录成功", userBody(u));
	}

	// the stand-in QQ sign-in page; its link is the callback that signs in the fixed QQ account and
	// answers on a URL with user_bind=success, setting PHPSESSID for the WebView
	static Object qqPage(Call c) throws Exception {
		String self = OrderApi.host(c) + "/appapi/index.php?m=User&a=login_qq";
		if (c.get("code") == null)
			return "<html><head><meta charset=\"utf-8\"><title>QQ登录</title></head><body><p>QQ帐号 qquser 授权登录</p><a id=\"auth\" href=\"" + self + "&code="
					+ new Random().nextInt(1000000) + "&user_bind=success\">授权并登录</a></body></html>";
		// The code query parameter is never checked, and the fixed qquser account is always bound,
		// whereas real QQ sign-in exchanges the code for the account that actually authorized.
		JSONObject u = c.findUser("qquser");
		c.session.attrs.put("qq", u);
		c.newCookie = true;
		return "<html><head><meta charset=\"utf-8\"><title>QQ登录</title></head><body><p>" + u.getString("user_name") + " 绑定成功</p></body></html>";
	}

	// SMS code to a free (register) or known (forgot) mobile, kept on the register session
	static Object sms(Call c, boolean known) throws Exception {
		String m = c.get("mobile", "").trim();
		if (!m.matches("1\\d{10}"))
			return c.reply(1, "请输入正确的手机号码", new JSONObject());
		if ((byMobile(c, m) != null) != known)
			return c.reply(1, known ? "该手机号未注册" : "该手机号已注册", new JSONObject());
		c.store().sendSms(m);
		c.session.attrs.put("reg_mobile", m);
		c.session.attrs.remove("reg_ok");
		return c.reply(0, "验证码已发送", new JSONObject());
	}

	static Object verify(Call c) throws Exception {
		String m = c.get("mobile", "").trim();
		if (!m.equals(c.session.attrs.get("reg_mobile")) || !c.get("mobile_verify", "").trim().equals(c.store().lastSms(m)))
			return c.reply(1, "验证码错误", new JSONObject());
		c.session.attrs.put("reg_ok", m);
		return c.reply(0, "验证成功", new JSONObject());
	}

	// password arrives as plain+key or as MD5(plain+key) (RegisterActivity's two branches)
	static Object setPwd(Call c, boolean reset) throws Exception {
		String m = c.get("mobile", "").trim(), p = c.get("password", "");
		if (!m.equals(c.session.attrs.get("reg_ok")))
			return c.reply(1, "请先验证手机号码", new JSONObject());
		if (p.isEmpty() || !p.equals(c.get("confirm_password")))
			return c.reply(1, "两次密码不一致", new JSONObject());
		String h = p.endsWith(KEY) ? Call.md5(p) : p.toLowerCase();
		JSONObject u = byMobile(c, m);
		if (!reset) {
			u = new JSONObject().put("id", c.store().nextId("users")).put("user_name", m).put("money", 0.0).put("score", 0).put("exp", 0).put("level", 1)
					.put("mobile_phone", m).put("mobile_status", 1).put("email", "").put("email_status", 0).put("status", 1);
			c.store().list("users").put(u);
		}
		u.put("pwd_h", h);
		c.session.attrs.remove("reg_ok");
		return c.reply(0, reset ? "密码重置成功，请登录" : "注册成功，请登录", new JSONObject());
	}

	static JSONObject byMobile(Call c, String m) {
		for (JSONObject u : GoodsApi.objects(c.store(), "users"))
			if (m.equals(u.optString("mobile_phone")))
				return u;
		return null;
	}
}
