package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

/**
 * Any body mentioning "orderDBList" counts as having an unfinished order; no JSON is parsed.
 */
class ChinaRailwayBiz$7 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  ICheckUnfinshedOrder val$iCheckUnfinshedOrder;
    
    ChinaRailwayBiz$7(ChinaRailwayBiz biz, ICheckUnfinshedOrder order) {
        this.this$0 = biz;
        this.val$iCheckUnfinshedOrder = order;
    }

    public void onResponse(String response) {
        if(response.contains("orderDBList")){
            val$iCheckUnfinshedOrder.onHasOrder(true);
        }else{
            val$iCheckUnfinshedOrder.onHasOrder(false);
        }
    }
}
