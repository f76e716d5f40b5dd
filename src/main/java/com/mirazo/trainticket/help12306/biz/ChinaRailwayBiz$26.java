package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards the Volley failure to the same IOrder that receives the parsed orders.
 */
class ChinaRailwayBiz$26 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrder;

    ChinaRailwayBiz$26(ChinaRailwayBiz this$0, IOrder iOrder) {
        this.this$0 = this$0;
        this.val$iOrder = iOrder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.val$iOrder.onHandError(error);
    }
}
