package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.mirazo.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a response whose "data" object carries a boolean "flag", reporting success with an empty
 * payload or failure with the server's message.
 */
class ChinaRailwayBiz$35 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$35(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        try {
            // A body without "data" anywhere is treated as a network error rather than a failure.
            if (response.contains("data")) {

                JSONObject result = new JSONObject(response).getJSONObject("data");
                boolean flag = result.getBoolean("flag");
                if (flag) {
                    this.val$iResult.onSucceed("");
                } else {
                    String message = result.getString("message");
                    this.val$iResult.onFailed(message);
                }
            } else
                this.val$iResult.onHandError(new NetworkError());
        } catch (JSONException e) {
            // Malformed JSON, or a missing "flag" or "message", reports a network error and also
            // shows the parser message as a toast.
            this.val$iResult.onHandError(new NetworkError());
            ToastUtils.showShortToast(this$0.context, e.getMessage());
            e.printStackTrace();
        }
    }
}
