package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Nested listener that reports errors to the enclosing listener's error handler.
 */
class ChinaRailwayBiz$9$1 implements Response.ErrorListener {
   final  ChinaRailwayBiz$9 this$1;

    ChinaRailwayBiz$9$1(ChinaRailwayBiz$9 outer) {
        this.this$1 = outer;
    }

    public void onErrorResponse(VolleyError error) {
        this.this$1.val$ihandError.onHandError(error);
    }
}
