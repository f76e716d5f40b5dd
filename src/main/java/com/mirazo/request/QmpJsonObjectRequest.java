package com.mirazo.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QmpJsonObjectRequest extends JsonObjectRequest {
    /**
     * Routes a JSON response by its integer "status" field: 200 goes to onSuccess, any other or
     * missing value to onFailure. Network errors go to listener, not to request.
     */
    public QmpJsonObjectRequest(int method, String url, Response.ErrorListener listener, final IRequest request) {
        super(method, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("status") == 200) {
                        request.onSuccess(jsonObject);
                    } else {
                        request.onFailure(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    request.onFailure(jsonObject);
                }
            }
        }, listener);
    }
}
