// Stand-in for the shop server's database: all state, seeded from the /seed*.json resources.
package com.t0818.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	public final JSONObject data = new JSONObject();
	private final Map<String, String> sms = new HashMap<>();
	private final Random random = new Random();

	private final String base;

	Store(String base) throws Exception {
		this.base = base;
		reset();
	}

	/** Back to the seed data, as the server was at its start. */
	public synchronized void reset() throws Exception {
		data.keySet().clear();
		sms.clear();
		File[] files = new File(ShopServer.class.getResource("/seed.json").toURI()).getParentFile().listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().matches("seed.*\\.json"))
				continue;
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("{domain}", base));
			for (Iterator<?> it = o.keys(); it.hasNext();) {
				String k = (String) it.next();
				data.put(k, o.get(k));
			}
		}
	}

	public synchronized JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(name, a);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return a;
	}

	public synchronized JSONObject find(String name, int id) {
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optInt("id", -1) == id)
				return o;
		}
		return null;
	}

	public synchronized int nextId(String name) {
		JSONArray a = list(name);
		int max = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null)
				max = Math.max(max, o.optInt("id"));
		}
		return max + 1;
	}

	public synchronized String sendSms(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		sms.put(mobile, code);
		// No text message is sent: the code is only kept for lastSms and printed to standard
		// output, while a real SMS gateway delivers it to the phone.
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}
}
