package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirazo.utils.VolleyErrorHelper;

/**
 * Converts the Volley error into a readable message using the biz context before handing it to the
 * listener.
 */
class ChinaRailwayBiz$2 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final onCheckCodeImageListener val$listenner;

    ChinaRailwayBiz$2(ChinaRailwayBiz this$0, onCheckCodeImageListener onchecccodeimagelistener) {
        this.this$0 = this$0;
        this.val$listenner = onchecccodeimagelistener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.val$listenner.onHandError(VolleyErrorHelper.getErrorMessage(error, this.this$0.context));
    }
}
