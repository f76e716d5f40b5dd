/*
 * Turns one order into a WeChat Pay payment. start() runs the unified-order request on a new
 * thread, then moves to the UI thread. There it either reports the failure or builds a PayReq from
 * the reply and sends it to the WeChat client. The listener learns only whether that hand-off was
 * accepted; the payment's outcome arrives later in another activity.
 */
package com.mirazo.payment;

import android.app.Activity;

import com.mirazo.weixinpay.WeixinPayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 一次支付请求：向微信支付统一下单取得预支付单，再交给微信客户端支付。支付结果由微信返回 WXPayEntryActivity。
 */
public class PaymentRequest {

	/**
	 * Called once per start(), always on the UI thread.
	 */
	public interface OnPaymentListener {
		/** sent：支付已交给微信；否则 msg 为原因 */
		void onPaymentResult(boolean sent, String msg);
	}

	private final Activity activity;
	private final String outTradeNo;
	private final String subject;
	private final String body;
	private final String price;
	private final OnPaymentListener listener;

	public PaymentRequest(Activity activity, String outTradeNo, String subject, String body, String price,
			OnPaymentListener listener) {
		this.activity = activity;
		this.outTradeNo = outTradeNo;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.listener = listener;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				// The price is given in yuan and converted to whole fen, e.g. "12.5" → 1250.0 →
				// 1250 → "1250".
				String fee = String.valueOf(Math.round(100 * Float.parseFloat(price)));
				final Map<String, String> result = WeixinPayUtils.parseXml(new String(WeixinPayUtils.httpPost(
						"https://api.mch.weixin.qq.com/pay/unifiedorder", WeixinPayUtils.buildPrepayBody(fee, outTradeNo))));
				// The listener, PayReq and WXAPI are used on the UI thread; the network call above
				// stays off it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only an explicit "FAIL" result_code counts as failure here; the whole
						// reply map is appended to the subject as the message.
						if ("FAIL".equals(result.get("result_code"))) {
							listener.onPaymentResult(false, subject + "：" + result);
							return;
						}
						PayReq req = new PayReq();
						WeixinPayUtils.fillPayReq(req, result);
						IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
						api.registerApp(WeixinPayUtils.APP_ID);
						// sent is sendReq's own return value; on success the order body is passed
						// as msg.
						listener.onPaymentResult(api.sendReq(req), body);
					}
				});
			}
		}.start();
	}
}
