package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the price figures for a ticket from the "data" object and hands them over as a string map.
 */
class ChinaRailwayBiz$37 implements Response.Listener<String> {

   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$37(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        if (response.contains("data")) {
            // Any "errMsg" in the body counts as a failure with an empty message, even when "data"
            // is present.
            if (response.contains("errMsg")) {
                val$iResult.onFailed("");
            } else {
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("data");
                    Map<String,String> map = new HashMap<>();
                    // All three keys must exist as strings, or the JSONException branch reports a
                    // network error instead.
                    map.put("ticket_price",result.getString("ticket_price"));
                    map.put("return_price",result.getString("return_price"));
                    map.put("return_cost",result.getString("return_cost"));
                    val$iResult.onSucceed(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                    val$iResult.onHandError(new NetworkError());
                }
            }
        } else {
          val$iResult.onHandError(new NetworkError());
        }
    }
}
