package com.mirazo.trainticket.help12306.biz;

import com.android.volley.NetworkError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success needs a true top-level "status" and no "errmes" anywhere in the body.
 */
class ChinaRailwayBiz$39 implements Response.Listener<String> {

    final ChinaRailwayBiz this$0;
    final IResult val$iResult;

    ChinaRailwayBiz$39(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        // Only the presence of "data" is checked here; the object itself is never read.
        if(response.contains("data")){
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                if(status&&!response.contains("errmes")){
                    val$iResult.onSucceed("");
                }else{
                    val$iResult.onFailed("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing or non-boolean "status" ends up here as a network error.
                val$iResult.onHandError(new NetworkError());
            }
        }else{
            val$iResult.onHandError(new NetworkError());
        }
    }
}
