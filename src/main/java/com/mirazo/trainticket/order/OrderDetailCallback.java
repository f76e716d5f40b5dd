/*
 * Makes the hardware back key follow the same path as the title-bar back action via goBack.
 */
package com.mirazo.trainticket.order;

import android.view.KeyEvent;

import com.mirazo.trainticket.BaseActivity;

/**
 * 订单详情的返回键：与标题栏返回相同（从下单页来时回到主页面）。
 */
class OrderDetailCallback implements BaseActivity.OnKeyDownListener {
	private final OrderDetailActivity activity;

	OrderDetailCallback(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.goBack();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return false;
	}
}
