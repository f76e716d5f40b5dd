package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any "errorMsg" text in the body counts as failure, using the value from the "data" object.
 */
class ChinaRailwayBiz$54 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$54(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("data");
            // If "data" is missing, parsing has already thrown and no callback is made.
            if (response.contains("errorMsg")) {
                this.val$iResult.onFailed(result.getString("errorMsg"));
            } else {
                this.val$iResult.onSucceed("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
