/*
 * Fetches a URL with GET and turns the JSON body into an instance of the given class using Gson.
 * Volley calls parseNetworkResponse to build the result, and a parsed object then reaches
 * deliverResponse, which hands it to the success listener. Decoding or syntax failures become a
 * ParseError for the error listener instead.
 */
package com.mirazo.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Map<String, String> headers;
    private final Class<T> responseClass;
    private final Response.Listener<T> successListener;

    public GsonRequest(String url, Class<T> responseClass, Map<String, String> headers, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.successListener = successListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; a non-null map is sent as given.
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        this.successListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // Bytes are decoded with the charset named in the response headers, and the cache
            // entry is built from the same headers.
            return Response.success(this.gson.fromJson(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)), this.responseClass), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
