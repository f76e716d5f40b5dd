package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;
import com.mirazo.trainticket.help12306.customvolleyrequest.StringRequestCookie;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs after a first request succeeds and ignores its body; only then is the cancel request sent,
 * so the two calls stay in order.
 */
class ChinaRailwayBiz$18 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IResult val$iResult;
    final String val$orderId;
    final Object val$tag;

    ChinaRailwayBiz$18(ChinaRailwayBiz this$0, String str, IResult iResult, Object obj) {
        this.this$0 = this$0;
        this.val$orderId = str;
        this.val$iResult = iResult;
        this.val$tag = obj;
    }

    @Override
    public void onResponse(String response) {
        Map<String, String> map = new HashMap<>();
        map.put("sequence_no", this.val$orderId);
        map.put("cancel_flag", "cancel_order");
        // _json_att is sent empty but must be present in the form.
        map.put("_json_att", "");
        StringRequestCookie requestCookie = new StringRequestCookie(1, "https://kyfw.12306.cn/otn/queryOrder/cancelNoCompleteMyOrder", new ChinaRailwayBiz$18$1(this), new ChinaRailwayBiz$18$2(this), map);
        // Tagging with the caller's tag lets the caller cancel this follow-up request together
        // with the first one.
        requestCookie.setTag(this.val$tag);
        this.this$0.queue.add(requestCookie);
    }
}
