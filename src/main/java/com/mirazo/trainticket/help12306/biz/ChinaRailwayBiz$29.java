package com.mirazo.trainticket.help12306.biz;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Posts the error as message what=0 so the handler handles it on its own thread.
 */
class ChinaRailwayBiz$29 implements Response.ErrorListener {
    final ChinaRailwayBiz this$0;
    final Handler val$handler;

    ChinaRailwayBiz$29(ChinaRailwayBiz this$0, Handler handler) {
        this.this$0 = this$0;
        this.val$handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = error;
        this.val$handler.sendMessage(msg);
    }
}
