// Server stand-in (test code, not part of the app): an HTTP reply, for handlers that need a status code,
// a content type or headers of their own.
package com.mirazo.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Reply {
	public final int code;
	public final String contentType;
	public final byte[] body;
	final List<String[]> headers = new ArrayList<String[]>();

	public Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	public Reply(int code, String contentType, String body) {
		this(code, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String html) {
		return new Reply(200, "text/html;charset=UTF-8", html);
	}

	public static Reply json(int code, Object value) {
		return new Reply(code, "application/json;charset=UTF-8", StubServer.GSON.toJson(value));
	}

	public Reply header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}
}
