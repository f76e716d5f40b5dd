package com.mirazo.trainticket.help12306.biz;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Posts the error to the handler as message 0, so the handler thread handles it, not the network
 * callback.
 */
class ChinaRailwayBiz$49 implements Response.ErrorListener {
   final  ChinaRailwayBiz this$0;
   final  Handler val$handler;

    ChinaRailwayBiz$49(ChinaRailwayBiz biz, Handler handler) {
        this.this$0 = biz;
        this.val$handler = handler;
    }

    public void onErrorResponse(VolleyError error) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = error;
        this.val$handler.sendMessage(msg);
    }
}
