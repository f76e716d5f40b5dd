package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Forwards any Volley failure unchanged to the caller's IhandError, so the caller decides how to
 * report it.
 */
class ChinaRailwayBiz$13 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final IhandError val$ihandError;

    ChinaRailwayBiz$13(ChinaRailwayBiz this$0, IhandError ihanderror) {
        this.this$0 = this$0;
        this.val$ihandError = ihanderror;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.val$ihandError.onHandError(error);
    }
}
