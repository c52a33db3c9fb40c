// Stand-in for the shop server: a PHP session (PHPSESSID).
package com.t0818.stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Session {
	public final String id;
	public JSONObject user;
	public final Map<String, Object> attrs = new HashMap<>();

	Session(String id) {
		this.id = id;
	}
}
