/*
 * Volley request that sends the stored session cookies, saves any returned Set-Cookie value,
 * parses the body with Gson into the caller's class and routes the result to one
 * IRequestChinaRailway callback. Parsing runs on Volley's worker thread in parseNetworkResponse;
 * deliverResponse then branches on the parsed status. Network errors reach onHandError through the
 * error listener built in the constructor.
 */
package com.mirazo.trainticket.help12306.customvolleyrequest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带 12306 会话 cookie 的 Gson 请求：返回的 status 为 true 时回调 onSucceed，否则 onFailed，网络错误回调 onHandError。
 */
public class GsonRequestCookie<T> extends Request<T> {

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final IRequestChinaRailway iRequestChinaRailway;
	private final Map<String, String> params;

	public GsonRequestCookie(int method, String url, Class<T> clazz,
			final IRequestChinaRailway iRequestChinaRailway,
			Map<String, String> params) {
		// The anonymous error listener captures the constructor argument, because fields cannot be
		// read before super returns.
		super(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				iRequestChinaRailway.onHandError(error);
			}
		});
		this.clazz = clazz;
		this.iRequestChinaRailway = iRequestChinaRailway;
		this.params = params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// Rebuilt for every send from QmpApplication's cookie store, so cookies saved from an
		// earlier reply go out on the next request.
		headers.put("Cookie", QmpApplication.buildCookieHeader());
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes these as the body for POST and PUT; unlike StringRequestCookie,
		// nothing adds them to a GET URL.
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Cookies are saved before decoding, so even a reply that fails to parse still updates
			// the session.
			QmpApplication.storeCookies(response.headers.get("Set-Cookie"));
			// Charset comes from the Content-Type header, falling back to UTF-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(
					response.headers, "UTF-8"));
			// clazz must be a BaseChinaRailway subtype, because deliverResponse casts the parsed
			// object to it.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null result and a status of false both go to onFailed, which may therefore receive
		// null.
		if (response != null && ((BaseChinaRailway) response).isStatus()) {
			iRequestChinaRailway.onSucceed((BaseChinaRailway) response);
		} else {
			iRequestChinaRailway.onFailed((BaseChinaRailway) response);
		}
	}
}
