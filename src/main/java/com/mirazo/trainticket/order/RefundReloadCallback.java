/*
 * Reloads the order after the refund screen and also tells the order list to refresh.
 */
package com.mirazo.trainticket.order;

import android.content.Intent;

import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.order.biz.OrderBiz;

/**
 * 从退票界面返回后重新加载订单，并通知订单列表刷新。
 */
class RefundReloadCallback extends OrderLoadCallback {

	RefundReloadCallback(OrderDetailActivity activity) {
		super(activity);
	}

	@Override
	public void onSuccess(OrderDetail detail) {
		super.onSuccess(detail);
		// Sent after the base class binds or reports, so it goes out even when the detail was
		// null.
		activity.sendBroadcast(new Intent(OrderBiz.ACTION_REFRESH_BROADCAST));
	}
}
