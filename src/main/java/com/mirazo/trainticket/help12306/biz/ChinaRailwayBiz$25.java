package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

class ChinaRailwayBiz$25 implements Response.Listener<String> {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrder;

    ChinaRailwayBiz$25(ChinaRailwayBiz this$0, IOrder iOrder) {
        this.this$0 = this$0;
        this.val$iOrder = iOrder;
    }

    @Override
    public void onResponse(String response) {
        // Any body containing "data" is parsed from the "OrderDTODataList" key; otherwise the
        // caller gets onNoData.
        if (response.contains("data")) {
            new ChinaRailwayBiz.EncapsulatOrderTask(this.val$iOrder, "OrderDTODataList").execute(new String[]{response});
        } else {
            this.val$iOrder.onNoData();
        }
    }
}
