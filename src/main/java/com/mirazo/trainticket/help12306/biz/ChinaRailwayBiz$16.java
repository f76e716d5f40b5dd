package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

class ChinaRailwayBiz$16 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrdreNoComplete;

    ChinaRailwayBiz$16(ChinaRailwayBiz this$0, IOrder iOrder) {
        this.this$0 = this$0;
        this.val$iOrdreNoComplete = iOrder;
    }

    @Override
    public void onResponse(String response) {
        // A body with "data" but no "orderCacheDTO" is parsed from the "orderDBList" key; anything
        // else, including an order still in the cache, reports no data.
        if (response.contains("data") && !response.contains("orderCacheDTO")) {
            new ChinaRailwayBiz.EncapsulatOrderTask(this.val$iOrdreNoComplete, "orderDBList").execute(new String[]{response});
        } else {
            this.val$iOrdreNoComplete.onNoData();
        }
    }
}
