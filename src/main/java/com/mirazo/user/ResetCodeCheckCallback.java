/*
 * Handles the reply to ForgetPasswdActivity's verification-code check, hiding its loading bar on
 * each reply.
 */
package com.mirazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to ForgetPasswdActivity's code check: a positive result closes the screen; otherwise the
 * message (or "未知错误") is shown.
 */
class ResetCodeCheckCallback implements OnRequestSendListener {
    private final ForgetPasswdActivity activity;

    ResetCodeCheckCallback(ForgetPasswdActivity activity) {
        this.activity = activity;
    }

    /**
     * onSend only relays the given text as a toast.
     */
    @Override
    public void onSend(Context context, String reason) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, reason);
    }

    @Override
    public void onError(int result, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // A positive result counts as a passed check, and the screen closes with the back
        // animation. Zero or a negative result toasts the message instead, falling back to "未知错误"
        // when it is null or empty.
        if (result > 0) {
            activity.finish();
            activity.startBackAnimation();
        } else {
            T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
        }
    }
}
