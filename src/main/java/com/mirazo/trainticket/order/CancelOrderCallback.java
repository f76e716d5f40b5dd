/*
 * Handles the cancel-order reply for OrderDetailActivity through the OnRequestSendListener pair. A
 * positive code counts as success: the order list is told to refresh by broadcast and the detail
 * reloads, with OrderLoadCallback hiding the loading bar once done.
 */
package com.mirazo.trainticket.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.order.biz.OrderBiz;
import com.mirazo.utils.T;

/**
 * 取消订单的结果：成功则重新加载订单并通知订单列表刷新。
 */
class CancelOrderCallback implements OnRequestSendListener {
	private final OrderDetailActivity activity;

	CancelOrderCallback(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSend(Context context, String msg) {
		// onSend ends the wait and only shows the message; nothing reloads.
		activity.loadingBar.setVisibility(View.GONE);
		T.showShortToast(activity, msg);
	}

	@Override
	public void onError(int code, String msg) {
		// On success the loading bar stays visible because the reload's callback hides it; zero or
		// negative codes end the wait here.
		if (code > 0) {
			T.showShortToast(activity, "订单已取消");
			activity.sendBroadcast(new Intent(OrderBiz.ACTION_REFRESH_BROADCAST));
			activity.orderLoader.queryOrderDetail(activity.orderId, new OrderLoadCallback(activity));
		} else {
			activity.loadingBar.setVisibility(View.GONE);
			T.showShortToast(activity, msg == null ? "未知错误" : msg);
		}
	}
}
