package com.mirazo.passenger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to PassengerAddActivity's save: a positive code closes the screen with RESULT_OK;
 * otherwise the message (or "未知错误") is shown.
 */
class AddPassengerCallback implements OnRequestSendListener {
	private final PassengerAddActivity activity;

	AddPassengerCallback(PassengerAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		activity.progressBar.setVisibility(View.GONE);
		if (errorCode > 0) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			activity.startBackAnimation();
		} else {
			T.showShortToast(activity, TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
		}
	}

	@Override
	public void onSend(Context context, String message) {
		activity.progressBar.setVisibility(View.GONE);
		T.showShortToast(context, message);
	}
}
