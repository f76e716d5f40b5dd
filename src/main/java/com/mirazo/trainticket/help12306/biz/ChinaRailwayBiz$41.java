package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string "N" in "existError" means success; any other value, including a lowercase "n", is a
 * failure.
 */
class ChinaRailwayBiz$41 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$41(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("data");
            String existError = result.getString("existError");
            if ("N".equals(existError)) {
                this.val$iResult.onSucceed("");
            } else {
                // Passes the raw "errorMsg" value, which may not be a string.
                this.val$iResult.onFailed(result.get("errorMsg"));
            }
        } catch (JSONException e) {
            this.val$iResult.onHandError(new NetworkError());
            e.printStackTrace();
        }
    }
}
