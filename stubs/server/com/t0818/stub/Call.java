// Stand-in for the shop server: one request (parameters, session, answer envelope).
package com.t0818.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class Call {
	public final String m, a;
	public final Session session;
	final HttpExchange ex;
	boolean newCookie;
	private final List<String[]> params = new ArrayList<>();
	private final ShopServer server;

	Call(ShopServer server, HttpExchange ex) throws Exception {
		this.server = server;
		this.ex = ex;
		parse(ex.getRequestURI().getRawQuery());
		List<String[]> query = new ArrayList<>(params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		parse(bo.toString("UTF-8"));
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/index.php")) {
			m = value(query, "m");
			a = value(query, "a");
		} else if (path.endsWith("/api.php")) {
			m = value(query, "c");
			a = value(query, "a");
		} else {
			m = path.toLowerCase();
			a = "";
		}
		String sid = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv[0].equals("PHPSESSID") && kv.length == 2 && kv[1].length() > 0)
					sid = kv[1];
			}
		synchronized (server.sessions) {
			if (sid == null) {
				sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
				newCookie = true;
			}
			Session s = server.sessions.get(sid);
			if (s == null) {
				s = new Session(sid);
				server.sessions.put(sid, s);
			}
			session = s;
		}
		String name = header("user_name");
		if (session.user == null && name != null)
			try {
				JSONObject u = findUser(new String(Base64.getDecoder().decode(name.trim()), "UTF-8"));
				if (u != null && checkPwd(u, header("password"), header("t")))
					session.user = u;
			} catch (IllegalArgumentException e) {
				// not Base64 or no time: no restore
			}
	}

	private static String value(List<String[]> l, String name) {
		for (String[] kv : l)
			if (kv[0].equals(name))
				return kv[1].toLowerCase();
		return "";
	}

	private void parse(String s) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String part : s.split("&")) {
			String[] kv = part.split("=", 2);
			params.add(new String[] { URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "" });
		}
	}

	JSONObject findUser(String name) {
		JSONArray users = store().list("users");
		for (int i = 0; i < users.length(); i++)
			if (users.optJSONObject(i).optString("user_name").equals(name))
				return users.optJSONObject(i);
		return null;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	// password check: MD5(H + t) or t-1 with H = MD5(plain + LoginKey) (hex either case), or the QQ pwd issued at login
	static boolean checkPwd(JSONObject u, String pwd, String t) throws Exception {
		if (pwd == null || t == null)
			return false;
		if (pwd.equals(u.optString("tp_pwd", null)))
			return true;
		String plain = u.optString("password", null), h = u.optString("pwd_h", plain == null ? null : md5(plain + "LOGIN_KEY_PLACEHOLDER"));
		if (h == null || !t.trim().matches("\\d{1,12}"))
			return false;
		long n = Long.parseLong(t.trim());
		for (String x : new String[] { h, h.toUpperCase() })
			if (pwd.equalsIgnoreCase(md5(x + n)) || pwd.equalsIgnoreCase(md5(x + (n - 1))))
				return true;
		return false;
	}

	public String get(String name) {
		for (String[] kv : params)
			if (kv[0].equals(name))
				return kv[1];
		return null;
	}

	public String get(String name, String def) {
		String v = get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String name, int def) {
		String v = get(name);
		if (v == null)
			return def;
		v = v.trim().replaceFirst("^(-?\\d*).*$", "$1");
		return v.isEmpty() || v.equals("-") ? def : Integer.parseInt(v);
	}

	public List<String> all(String name) {
		List<String> l = new ArrayList<>();
		for (String[] kv : params)
			if (kv[0].equals(name))
				l.add(kv[1]);
		return l;
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	public String base() {
		return "http://127.0.0.1:" + server.port;
	}

	public JSONObject user() {
		return session.user;
	}

	public Store store() {
		return server.store;
	}

	// "login" is set from the session when the answer is sent
	public static JSONObject ok(Object body) {
		JSONObject o = new JSONObject();
		try {
			o.put("errorcode", "0").put("status", 0).put("message", "").put("info", "").put("login", 0).put("cache", 0)
					.put("body", body == null ? "" : body);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public JSONObject reply(int status, String message, Object body) {
		JSONObject o = ok(body);
		try {
			o.put("status", status).put("message", message).put("info", message).put("login", session.user != null ? 1 : 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}
}
