package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;

import java.util.List;

class ChinaRailwayBiz$27$1 implements IOrder {
    final ChinaRailwayBiz$27 this$1;

    ChinaRailwayBiz$27$1(ChinaRailwayBiz$27 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onOrder(List<ChinaRailwayOrder> list) {
        // Only the first incomplete order is put at index 0, ahead of the completed ones. An empty
        // list sends no callback at all.
        if (list.size() != 0) {
            this.this$1.val$result.add(0, list.get(0));
            this.this$1.val$iOrder.onOrder(this.this$1.val$result);
        }
    }

    @Override
    public void onNoData() {
        this.this$1.val$iOrder.onOrder(this.this$1.val$result);
    }

    @Override
    public void onHandError(VolleyError error) {
        this.this$1.val$iOrder.onHandError(error);
    }
}
