// Stand-in for the shop server: one endpoint handler (JSONObject, String html or byte[] answer).
package com.t0818.stub;

public interface Api {
	Object handle(Call c) throws Exception;
}
