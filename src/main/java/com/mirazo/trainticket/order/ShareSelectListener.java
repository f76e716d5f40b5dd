/*
 * Builds a text summary of the current order and shares it to the chosen platform with a fixed
 * title, image and link.
 */
package com.mirazo.trainticket.order;

import com.mirazo.R;
import com.mirazo.umeng.share.SharePopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 选择分享平台后分享该订单。
 */
class ShareSelectListener implements SharePopupWindow.OnShareItemClickListener {
	private final OrderDetailActivity activity;

	ShareSelectListener(OrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShare(SHARE_MEDIA media) {
		// Content is origin-destination, train number, then the status text, e.g. "A-B G1，"
		// followed by that status.
		String content = activity.order.getOrigin() + "-" + activity.order.getDestination() + " "
				+ activity.order.getTrainNumber() + "，" + activity.getStatusText(activity.order);
		// The image comes from an app drawable; shareTo receives the title, content, image and
		// link in that order.
		activity.shareTo(media, "我的火车票订单", content, new UMImage(activity, R.drawable.weixinshare),
				"http://www.ticketsite.example");
	}
}
