/*
 * Receives the WeChat payment result: the SDK parses the incoming intent and calls onResp, which
 * toasts the outcome, sets a static flag on success and finishes the activity.
 */
package com.mirazo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirazo.weixinpay.WeixinPayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mirazo.utils.T;

/**
 * 微信支付结果回调界面（微信要求 包名.wxapi.WXPayEntryActivity）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/** 收到支付成功的结果，订单详情界面回到前台时据此通知服务器并刷新 */
	public static boolean payResultReceived = false;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeixinPayUtils.APP_ID);
		// When handleIntent returns false, onResp is not reached, so the activity closes itself
		// here instead.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored as the current intent so that later getIntent calls see it; api comes from
		// onCreate, which has already run.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			// The flag is static and stays true until other code clears it; a failure or a cancel
			// leaves it as it was.
			payResultReceived = true;
			T.showShortToast(this, "支付成功");
		} else {
			// The code treats errCode -2 as a cancel and every other non-zero code as a failure.
			T.showShortToast(this, resp.errCode == -2 ? "支付已取消" : "支付失败");
		}
		finish();
	}
}
