// Server stand-in (test code, not part of the app): one action of the app's own server (ac=...) or one
// page of the railway booking site (/otn/...). Areas register these in Registry.
package com.mirazo.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public interface Action {

	/**
	 * Answers one request, computed from the stand-in's state and the request. The result is sent as:
	 * a Reply as it is; a String as text/html; anything else as JSON (Gson).
	 */
	Object handle(Request r) throws Exception;

	/** The app server's reply shape (BaseResponse): {"status":200,"msg":"ok","data":data}. */
	static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 200);
		m.put("msg", "ok");
		m.put("data", data);
		return m;
	}

	/** A refusal in the app server's reply shape: {"status":status,"msg":msg}. */
	static Map<String, Object> fail(int status, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("msg", msg);
		return m;
	}
}
