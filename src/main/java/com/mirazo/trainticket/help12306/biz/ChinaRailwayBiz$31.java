package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.mirazo.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

class ChinaRailwayBiz$31 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IResult val$iResult;

    ChinaRailwayBiz$31(ChinaRailwayBiz this$0, IResult iResult) {
        this.this$0 = this$0;
        this.val$iResult = iResult;
    }

    @Override
    public void onResponse(String response) {
        // A body without "data" only shows a toast; the IResult gets no callback, so callers
        // waiting on it stay pending.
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
                e.printStackTrace();
                this.val$iResult.onHandError(new NetworkError());
                T.showShortToast(this.this$0.context, e.getMessage());
            }
        } else {
            T.showShortToast(this.this$0.context, "网络异常");
        }
    }
}
