package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a server flag first and only calls checkPhone with the same arguments when it is true.
 */
class ChinaRailwayBiz$52 implements Response.Listener<String> {

    final  ChinaRailwayBiz this$0;
    final  Object val$tag;
    final  IResult val$iResult;
    final  String val$phoneNum;
    final  String val$checkCode;

    ChinaRailwayBiz$52(ChinaRailwayBiz biz, Object tag, IResult result, String phoneNum, String checkCode) {
        this.this$0 = biz;
        this.val$tag = tag;
        this.val$iResult = result;
        this.val$phoneNum = phoneNum;
        this.val$checkCode = checkCode;
    }

    public void onResponse(String response) {
        try {

            JSONObject result = new JSONObject(response).getJSONObject("data");
            boolean feedback = result.getBoolean("flag");
            if (feedback) {
                // This starts a second request; its outcome is delivered later to the same
                // callback.
                this.this$0.checkPhone(this.val$tag, this.val$iResult, this.val$phoneNum, this.val$checkCode);
            } else {
                this.val$iResult.onFailed("");
            }
        } catch (JSONException e) {
            // A parse error is only logged, so the callback never hears back.
            e.printStackTrace();
        }

    }
}
