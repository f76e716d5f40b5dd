package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

class ChinaRailwayBiz$22 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrder;

    ChinaRailwayBiz$22(ChinaRailwayBiz this$0, IOrder iOrder) {
        this.this$0 = this$0;
        this.val$iOrder = iOrder;
    }

    @Override
    public void onResponse(String response) {
        // Same as the plain "data" check, but a body holding "orderCacheDTO" counts as no data.
        if (response.contains("data") && !response.contains("orderCacheDTO")) {
            new ChinaRailwayBiz.EncapsulatOrderTask(this.val$iOrder, "OrderDTODataList").execute(new String[]{response});
        } else {
            this.val$iOrder.onNoData();
        }
    }
}
