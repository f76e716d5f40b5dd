/*
 * Volley request returning the raw reply text while sharing the Gson request's cookie store: each
 * send attaches the saved cookies and each reply's Set-Cookie is stored. For GET the params are
 * written into the URL when the request is built; for other methods Volley sends them as a form
 * body through getParams.
 */
package com.mirazo.trainticket.help12306.customvolleyrequest;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mirazo.trainticket.QmpApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带 12306 会话 cookie 的字符串请求：发送 QmpApplication 保存的 cookie，并保存返回的 Set-Cookie。
 * GET 请求的参数附加在 URL 上，其它请求以表单发送。
 */
public class StringRequestCookie extends Request<String> {

	private final Response.Listener<String> listener;
	private final Map<String, String> params;

	public StringRequestCookie(int method, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		// appendParams must be static because it runs before the super constructor.
		super(method, method == Method.GET ? appendParams(url, params) : url,
				errorListener);
		this.listener = listener;
		this.params = params;
	}

	private static String appendParams(String url, Map<String, String> params) {
		// Null or empty params leave the URL untouched.
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Uri.Builder encodes each key and value and keeps any query already in the URL; e.g.
		// "u?a=1" plus {b: "x y"} gives "u?a=1&b=x%20y".
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().toString();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", QmpApplication.buildCookieHeader());
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Stored before decoding, as in the Gson request, so the session updates whatever the body
		// holds.
		QmpApplication.storeCookies(response.headers.get("Set-Cookie"));
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(
					response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default decoding, so the listener
			// still receives text.
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Called by Volley on its delivery thread; errors never reach here but go to the error
		// listener.
		listener.onResponse(response);
	}
}
