package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards request errors to the railway request callback, the same one the user-check listener
 * reports to.
 */
class ChinaRailwayBiz$5 implements Response.ErrorListener {
   final  ChinaRailwayBiz this$0;
   final  IRequestChinaRailway val$requestChinaRailway;
    
    ChinaRailwayBiz$5(ChinaRailwayBiz biz, IRequestChinaRailway railway) {
        this.this$0 = biz;
        this.val$requestChinaRailway = railway;
    }

    public void onErrorResponse(VolleyError error) {
        this.val$requestChinaRailway.onHandError(error);
    }
}
