package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.mirazo.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

class ChinaRailwayBiz$18$1 implements Response.Listener<String> {
    final ChinaRailwayBiz$18 this$1;

    ChinaRailwayBiz$18$1(ChinaRailwayBiz$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Success only when data.existError is exactly "N"; any other value fails. Missing
            // keys or malformed JSON throw and are reported as a NetworkError plus a toast.
            if ("N".equals(new JSONObject(response).getJSONObject("data").getString("existError"))) {
                this.this$1.val$iResult.onSucceed("");
            } else {
                this.this$1.val$iResult.onFailed("");
            }
        } catch (JSONException e) {
            this.this$1.val$iResult.onHandError(new NetworkError());
            e.printStackTrace();
            T.showShortToast(this.this$1.this$0.context, e.getMessage());
        }
    }
}
