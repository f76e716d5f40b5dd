/*
 * Sends a GET with no body, converts the JSON reply into the given BaseResponse subclass with
 * Gson, and routes every outcome to one IRequestNew listener. Status 200 goes to onSuccess, any
 * other status to onFailure, and both network errors and parse errors to onError.
 */
package com.mirazo.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class QmpJsonObjectRequestNew extends JsonObjectRequest {
    public QmpJsonObjectRequestNew(final String url, final Class<? extends BaseResponse> responseClass, final IRequestNew listener) {
        super(Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject jsonObject) {
                try {
                    // The object is serialized back to text so Gson can map it onto responseClass.
                    BaseResponse response = new Gson().fromJson(jsonObject.toString(), responseClass);
                    if (response.getStatus() == 200) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailure(response);
                    }
                } catch (JsonSyntaxException e) {
                    // Parse failures are wrapped as a Volley error so callers handle them in
                    // onError with network errors.
                    listener.onError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError);
            }
        });
    }
}
