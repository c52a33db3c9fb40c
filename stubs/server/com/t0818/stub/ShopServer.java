// Stand-in for the shop's web server (appapi, U-member api, images, pages) on 127.0.0.1.
package com.t0818.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {
	private static final Map<String, Api> routes = new HashMap<>();
	private static ShopServer instance;
	public final Store store;
	final int port;
	final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Integer> counts = new HashMap<>();

	static {
		UserApi.register();
		GoodsApi.register();
		ShopApi.register();
		OrderApi.register();
		MemberApi.register();
	}

	private ShopServer(int port) throws Exception {
		this.port = port;
		store = new Store("http://127.0.0.1:" + port);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static synchronized ShopServer start(int port) {
		if (instance == null)
			try {
				instance = new ShopServer(port);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		return instance;
	}

	/** How many requests "m/a" has answered. */
	public int requests(String route) {
		synchronized (counts) {
			return counts.getOrDefault(route, 0);
		}
	}

	/** Seed data again and no sessions: each test starts on the server as it was at its start. */
	public void reset() throws Exception {
		store.reset();
		synchronized (sessions) {
			sessions.clear();
		}
	}

	public static ShopServer get() {
		return instance;
	}

	// other paths route as m = the lower-case path, a = ""
	public static void route(String m, String a, Api api) {
		routes.put(m.toLowerCase() + "|" + a.toLowerCase(), api);
	}

	public static void main(String[] args) {
		start(Integer.getInteger("tuan.port", 8642));
		System.out.println("shop server on http://127.0.0.1:" + instance.port);
	}

	private void serve(HttpExchange ex) {
		try {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				// Every /img/ path answers 200 with a generated 16x16 picture coloured from the
				// path's hash, even when no such image exists, whereas a real file server answers
				// 404 for a missing file.
				send(ex, 200, "image/png", png(path.hashCode()));
				return;
			}
			Call c = new Call(this, ex);
			synchronized (counts) {
				counts.merge(c.m + "/" + c.a, 1, Integer::sum);
			}
			Api api = routes.get(c.m + "|" + c.a);
			if (api == null) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			Object r;
			synchronized (store) {
				r = api.handle(c);
			}
			if (c.newCookie)
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + c.session.id + "; path=/");
			if (r instanceof JSONObject) {
				JSONObject o = (JSONObject) r;
				if (o.has("login"))
					o.put("login", c.session.user != null ? 1 : 0);
				// '+' and '%' escaped: two readers URL-decode the whole answer
				send(ex, 200, "application/json; charset=utf-8",
						o.toString().replace("+", "\\u002b").replace("%", "\\u0025").getBytes("UTF-8"));
			} else if (r instanceof String)
				send(ex, 200, "text/html; charset=utf-8", ((String) r).getBytes("UTF-8"));
			else
				send(ex, 200, "application/octet-stream", (byte[]) r);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	// 16x16 solid-colour RGB PNG
	private static byte[] png(int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < 16; y++) {
			z.write(0);
			for (int x = 0; x < 16; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return b.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] d) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(d);
		out.writeInt(d.length);
		out.writeBytes(type);
		out.write(d);
		out.writeInt((int) crc.getValue());
	}
}
