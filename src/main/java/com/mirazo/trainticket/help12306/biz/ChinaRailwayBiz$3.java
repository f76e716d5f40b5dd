package com.mirazo.trainticket.help12306.biz;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.mirazo.trainticket.QmpApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Image request that sends and saves the app-wide cookies, so the check-code image belongs to the
 * same session as later requests.
 */
class ChinaRailwayBiz$3 extends ImageRequest {
    final ChinaRailwayBiz this$0;

    ChinaRailwayBiz$3(ChinaRailwayBiz this$0, String url, Response.Listener listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.this$0 = this$0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", QmpApplication.buildCookieHeader());
        return headers;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Saves Set-Cookie before decoding; a failed decode would otherwise drop the session
        // cookie.
        QmpApplication.storeCookies(response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }
}
