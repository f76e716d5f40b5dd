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

  public GsonRequestCookieSyn(String paramString, Class<T> paramClass, Map<String, String> paramMap, Response.Listener paramListener, Response.ErrorListener paramErrorListener, Map<String, String> paramMap1)
  {
    super(0, paramString, paramErrorListener);
    this.clazz = paramClass;
    this.headers = paramMap;
    this.listener = paramListener;
    this.params = paramMap1;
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
  protected void deliverResponse(T paramT)
  {
    this.listener.onResponse(paramT);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse paramNetworkResponse)
  {
    try
    {
      Map<String, String> localMap = paramNetworkResponse.headers;
      if (!TextUtils.isEmpty(localMap.get("Set-Cookie")))
        QmpApplication.storeCookies(localMap.get("Set-Cookie"));
      String str = new String(paramNetworkResponse.data, HttpHeaderParser.parseCharset(paramNetworkResponse.headers));
      return Response.success(this.gson.fromJson(str, this.clazz), HttpHeaderParser.parseCacheHeaders(paramNetworkResponse));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      return Response.error(new ParseError(localUnsupportedEncodingException));
    }
    catch (JsonSyntaxException localJsonSyntaxException)
    {
      return Response.error(new ParseError(localJsonSyntaxException));
    }
  }
}
