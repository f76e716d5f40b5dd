/*
 * Toasts the share outcome; the start event does nothing.
 */
package com.mirazo.trainticket.order;

import com.mirazo.utils.T;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享结果提示。
 */
class ShareResultListener implements SocializeListeners.SnsPostListener {
	private final OrderDetailActivity activity;

	ShareResultListener(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		// Only code 200 counts as success; any other code shows failure.
		T.showShortToast(activity, eCode == 200 ? "分享成功" : "分享失败");
	}
}
