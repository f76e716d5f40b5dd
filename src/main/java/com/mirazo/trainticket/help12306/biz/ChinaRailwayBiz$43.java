package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards request errors to the given error handler.
 */
class ChinaRailwayBiz$43 implements Response.ErrorListener {
   final  ChinaRailwayBiz this$0;
   final  IhandError val$ihandError;
    
    ChinaRailwayBiz$43(ChinaRailwayBiz biz, IhandError handError) {
        this.this$0 = biz;
        this.val$ihandError = handError;
    }

    public void onErrorResponse(VolleyError error) {
        this.val$ihandError.onHandError(error);
    }
}
