// Server stand-in (test code, not part of the app): one request as the handlers see it.
package com.mirazo.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Request {
	public static final String SESSION_COOKIE = "JSESSIONID";

	public final StubServer server;
	public final String method;
	public final String host;
	/** Path without the query, e.g. "/data/index" or "/otn/leftTicket/init". */
	public final String path;
	/** Query and form parameters, merged (the form wins). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/** Header names in lower case. */
	public final Map<String, String> headers;
	public final byte[] body;
	String newSessionId;

	Request(StubServer server, String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
		this.server = server;
		this.method = method;
		this.host = host;
		this.path = path;
		this.headers = headers;
		this.body = body;
		parseForm(query, params);
		String type = headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(body(), params);
		}
		String cookie = headers.get("cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** A parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The session named by the JSESSIONID cookie, or null when it has none or an unknown one. */
	public Map<String, Object> session() {
		if (newSessionId != null) {
			return server.sessions.get(newSessionId);
		}
		String id = cookie(SESSION_COOKIE);
		return id == null ? null : server.sessions.get(id);
	}

	/** Starts a new session; the reply carries its Set-Cookie. */
	public Map<String, Object> newSession() {
		newSessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Map<String, Object> session = new HashMap<String, Object>();
		server.sessions.put(newSessionId, session);
		return session;
	}
}
