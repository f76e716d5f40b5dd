/*
 * Delivers an order-detail query to OrderDetailActivity, hiding the loading bar first on both
 * outcomes; a null detail is reported as a load failure rather than bound.
 */
package com.mirazo.trainticket.order;

import android.content.Context;
import android.view.View;

import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.order.biz.OnOrderDetailQueryListener;
import com.mirazo.utils.T;

/**
 * 订单详情加载结果：显示订单，失败时提示。
 */
class OrderLoadCallback implements OnOrderDetailQueryListener {
	/**
	 * Package-visible so RefundReloadCallback can reach the same activity.
	 */
	final OrderDetailActivity activity;

	OrderLoadCallback(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(OrderDetail detail) {
		activity.loadingBar.setVisibility(View.GONE);
		if (detail == null) {
			T.showShortToast(activity, "订单加载失败");
		} else {
			activity.bindOrder(detail);
		}
	}

	@Override
	public void onError(Context context, String error) {
		activity.loadingBar.setVisibility(View.GONE);
		// The error text is shown as given, with no fallback for null.
		T.showShortToast(activity, error);
	}
}
