package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Network failure of the cancel request goes to the IResult given to the outer request.
 */
class ChinaRailwayBiz$18$2 implements Response.ErrorListener {
    final ChinaRailwayBiz$18 this$1;

    ChinaRailwayBiz$18$2(ChinaRailwayBiz$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.this$1.val$iResult.onHandError(error);
    }
}
