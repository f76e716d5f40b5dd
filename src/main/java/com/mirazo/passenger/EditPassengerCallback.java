package com.mirazo.passenger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to PassengerEditActivity's save or delete (and PassengerAddActivity's save): a positive code
 * closes the screen with RESULT_OK; otherwise the message (or "未知错误") is shown.
 */
class EditPassengerCallback implements OnRequestSendListener {
	private final BaseActivity activity;
	private final View progressBar;

	EditPassengerCallback(PassengerEditActivity activity) {
		this(activity, activity.progressBar);
	}

	EditPassengerCallback(BaseActivity activity, View progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onError(int code, String message) {
		progressBar.setVisibility(View.GONE);
		// A positive code counts as success: the screen closes with RESULT_OK for the caller's
		// onActivityResult. Zero or a negative code only shows the message.
		if (code > 0) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			activity.startBackAnimation();
		} else {
			T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
		}
	}

	@Override
	public void onSend(Context context, String message) {
		// The progress bar is hidden on every answer, whether it succeeded or not.
		progressBar.setVisibility(View.GONE);
		T.showShortToast(context, message);
	}
}
