/*
 * Reports a finished Weixin payment to the server, then reloads the order whatever the answer. It
 * is run as a Runnable to start the call and is itself the listener for that call.
 */
package com.mirazo.trainticket.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.trainticket.order.biz.OrderBiz;
import com.mirazo.utils.T;

/**
 * 微信支付成功返回后：通知服务器订单已支付（ac=paySuccess），再重新加载订单。
 */
class PayResultRefreshRunnable implements Runnable, OnRequestSendListener {
	private final OrderDetailActivity activity;

	PayResultRefreshRunnable(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Shown here and hidden by OrderLoadCallback after the reload that follows either outcome.
		activity.loadingBar.setVisibility(View.VISIBLE);
		activity.orderLoader.payOrder(activity.orderId, activity.totalPrice, this);
	}

	@Override
	public void onSend(Context context, String msg) {
		// onSend is treated as a failure with code -1, so its message is shown and the order still
		// reloads.
		onError(-1, msg);
	}

	@Override
	public void onError(int code, String msg) {
		if (code > 0) {
			activity.sendBroadcast(new Intent(OrderBiz.ACTION_REFRESH_BROADCAST));
		} else {
			T.showShortToast(activity, msg == null ? "未知错误" : msg);
		}
		// Runs on both outcomes, so the detail view shows the server's state either way.
		activity.orderLoader.queryOrderDetail(activity.orderId, new OrderLoadCallback(activity));
	}
}
