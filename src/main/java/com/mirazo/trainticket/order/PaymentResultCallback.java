/*
 * Shows the message only when the payment request could not be sent; when sent is true nothing
 * happens here.
 */
package com.mirazo.trainticket.order;

import com.mirazo.payment.PaymentRequest;
import com.mirazo.utils.T;

/**
 * 支付请求未能发出时提示原因；支付结果由微信返回 WXPayEntryActivity。
 */
class PaymentResultCallback implements PaymentRequest.OnPaymentListener {
	private final OrderDetailActivity activity;

	PaymentResultCallback(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPaymentResult(boolean sent, String msg) {
		if (!sent) {
			T.showShortToast(activity, msg);
		}
	}
}
