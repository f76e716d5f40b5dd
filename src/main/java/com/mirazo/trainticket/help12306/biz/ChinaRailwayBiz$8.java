package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards request errors to the unfinished-order callback.
 */
class ChinaRailwayBiz$8 implements Response.ErrorListener {
   final  ChinaRailwayBiz this$0;
   final  ICheckUnfinshedOrder val$iCheckUnfinshedOrder;
    
    ChinaRailwayBiz$8(ChinaRailwayBiz biz, ICheckUnfinshedOrder order) {
        this.this$0 = biz;
        this.val$iCheckUnfinshedOrder = order;
    }

    public void onErrorResponse(VolleyError error) {
        this.val$iCheckUnfinshedOrder.onHandError(error);
    }
}
