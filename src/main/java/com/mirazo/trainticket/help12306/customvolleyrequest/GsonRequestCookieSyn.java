/*
 * Volley GET request that decodes the response body into an object of the given class with Gson,
 * first handing any Set-Cookie header value to QmpApplication.storeCookies. Volley runs
 * parseNetworkResponse off the main thread, then passes a successful result to deliverResponse,
 * which forwards it to the listener. Charset or JSON syntax failures become a ParseError routed to
 * the error listener instead. Caller-supplied headers, when non-null, replace the default headers
 * entirely.
 */
package com.mirazo.trainticket.help12306.customvolleyrequest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirazo.trainticket.QmpApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequestCookieSyn<T> extends Request<T>
{
  private final Gson gson = new Gson();
  private final Class<T> clazz;
  private final Map<String, String> headers;
  private final Response.Listener<T> listener;
  private Map<String, String> params;

  public GsonRequestCookieSyn(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> params)
  {
    super(Method.GET, url, errorListener);
    this.clazz = clazz;
    this.headers = headers;
    this.listener = listener;
    this.params = params;
  }

  @Override
  public Map<String, String> getHeaders()
    throws AuthFailureError
  {
    if (this.headers != null)
      return this.headers;
    return super.getHeaders();
  }

  @Override
  protected Map<String, String> getParams()
  {
    return this.params;
  }

  @Override
  protected void deliverResponse(T response)
  {
    this.listener.onResponse(response);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response)
  {
    try
    {
      Map<String, String> responseHeaders = response.headers;
      // The isEmpty check keeps a missing or blank header from reaching storeCookies; cookies are
      // stored even if the body then fails to parse.
      if (!TextUtils.isEmpty(responseHeaders.get("Set-Cookie")))
        QmpApplication.storeCookies(responseHeaders.get("Set-Cookie"));
      // parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      return Response.success(this.gson.fromJson(json, this.clazz), HttpHeaderParser.parseCacheHeaders(response));
    }
    catch (UnsupportedEncodingException e)
    {
      return Response.error(new ParseError(e));
    }
    catch (JsonSyntaxException e)
    {
      return Response.error(new ParseError(e));
    }
  }
}
