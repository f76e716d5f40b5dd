package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Passes any request error straight to the result callback.
 */
class ChinaRailwayBiz$36 implements Response.ErrorListener {
   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$36(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onErrorResponse(VolleyError error) {
        this.val$iResult.onHandError(error);
    }
}
