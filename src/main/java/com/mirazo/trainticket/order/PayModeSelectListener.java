/*
 * Routes the payment dialog choice: PAY_WEIXIN starts the activity's Weixin flow, and every other
 * mode value falls back to startPayment.
 */
package com.mirazo.trainticket.order;

import com.mirazo.widget.PaymentDialog;

/**
 * 支付方式选择：微信客户端支付，或其他方式（PaymentRequest）。
 */
class PayModeSelectListener implements PaymentDialog.OnPayModeSelectListener {
	private final OrderDetailActivity activity;

	PayModeSelectListener(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPayModeSelected(int payMode) {
		if (payMode == PaymentDialog.PAY_WEIXIN) {
			activity.startWeixinPay();
		} else {
			activity.startPayment();
		}
	}
}
