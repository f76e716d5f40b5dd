/*
 * Handles the refund request reply: a positive code toasts and closes the screen, anything else
 * shows the message.
 */
package com.mirazo.trainticket.order;

import android.content.Context;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * 退票申请的结果：成功则关闭界面（订单详情随即重新加载）。
 */
class RefundCallback implements OnRequestSendListener {
	private final TicketRefoundActivity activity;
	/**
	 * Chooses the toast wording: "1" names a non-voluntary refund, any other value a plain refund.
	 */
	private final String type;

	RefundCallback(TicketRefoundActivity activity, String type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onSend(Context context, String msg) {
		// onSend is treated as a failure with code -1, so the screen stays open.
		onError(-1, msg);
	}

	@Override
	public void onError(int code, String msg) {
		activity.progressBar.setVisibility(View.GONE);
		if (code > 0) {
			T.showShortToast(activity, ("1".equals(type) ? "非自愿退票" : "退票") + "申请已提交");
			// Closing returns to the order detail, which reloads it.
			activity.finish();
		} else {
			T.showShortToast(activity, msg == null ? "未知错误" : msg);
		}
	}
}
