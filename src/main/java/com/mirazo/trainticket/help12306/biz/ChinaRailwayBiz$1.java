package com.mirazo.trainticket.help12306.biz;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Passes the decoded check-code image straight to the caller's listener; no null check, so a null
 * bitmap reaches the listener unchanged.
 */
class ChinaRailwayBiz$1 implements Response.Listener<Bitmap> {
    final ChinaRailwayBiz this$0;
    final onCheckCodeImageListener val$listenner;

    ChinaRailwayBiz$1(ChinaRailwayBiz this$0, onCheckCodeImageListener onchecccodeimagelistener) {
        this.this$0 = this$0;
        this.val$listenner = onchecccodeimagelistener;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        this.val$listenner.onCheckCodeImage(bitmap);
    }
}
