package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.mirazo.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

class ChinaRailwayBiz$33 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IResult val$iResult;

    ChinaRailwayBiz$33(ChinaRailwayBiz this$0, IResult iResult) {
        this.this$0 = this$0;
        this.val$iResult = iResult;
    }

    @Override
    public void onResponse(String response) {
        // Unlike the similar listener, a body without "data" still reaches the caller as a
        // NetworkError.
        if (response.contains("data")) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                // flag true means success; otherwise the server's message is passed to onFailed.
                if (data.getBoolean("flag")) {
                    this.val$iResult.onSucceed("");
                } else {
                    this.val$iResult.onFailed(data.getString("message"));
                }
            } catch (JSONException e) {
                this.val$iResult.onHandError(new NetworkError());
                T.showShortToast(this.this$0.context, e.getMessage());
                e.printStackTrace();
            }
        } else {
            this.val$iResult.onHandError(new NetworkError());
        }
    }
}
