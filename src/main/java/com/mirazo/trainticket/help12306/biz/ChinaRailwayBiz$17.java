package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards the Volley failure of the incomplete-order query to the same IOrder that receives its
 * results.
 */
class ChinaRailwayBiz$17 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrdreNoComplete;

    ChinaRailwayBiz$17(ChinaRailwayBiz this$0, IOrder iOrder) {
        this.this$0 = this$0;
        this.val$iOrdreNoComplete = iOrder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.val$iOrdreNoComplete.onHandError(error);
    }
}
