package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards the Volley failure unchanged to the IResult.
 */
class ChinaRailwayBiz$34 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final IResult val$iResult;

    ChinaRailwayBiz$34(ChinaRailwayBiz this$0, IResult iResult) {
        this.this$0 = this$0;
        this.val$iResult = iResult;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.val$iResult.onHandError(error);
    }
}
