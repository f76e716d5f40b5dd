package com.mirazo.trainticket.help12306.biz;

import com.android.volley.VolleyError;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;

import java.util.List;

/**
 * Collects the first query's orders, then runs the incomplete-order query and merges both into the
 * shared result list.
 */
class ChinaRailwayBiz$27 implements IOrder {
    final ChinaRailwayBiz this$0;
    final IOrder val$iOrder;
    final List val$result;
    final Object val$tag;

    ChinaRailwayBiz$27(ChinaRailwayBiz this$0, IOrder iOrder, List list, Object obj) {
        this.this$0 = this$0;
        this.val$iOrder = iOrder;
        this.val$result = list;
        this.val$tag = obj;
    }

    @Override
    public void onOrder(List<ChinaRailwayOrder> list) {
        // Must be added before the second query runs, because its callback inserts at index 0 and
        // delivers this same list.
        this.val$result.addAll(list);
        this.this$0.queryMyOrderNoComplete(this.val$tag, new ChinaRailwayBiz$27$1(this));
    }

    @Override
    public void onNoData() {
        this.val$iOrder.onOrder(this.val$result);
    }

    @Override
    public void onHandError(VolleyError error) {
        this.val$iOrder.onHandError(error);
    }
}
