package com.mirazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to ForgetPasswdActivity's code request: a positive result locks the send button and
 * starts the countdown; otherwise the message (or "未知错误") is shown.
 */
class ResetCodeSendCallback implements OnRequestSendListener {
    private final ForgetPasswdActivity activity;

    ResetCodeSendCallback(ForgetPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSend(Context context, String reason) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, reason);
    }

    @Override
    public void onError(int result, String message) {
        // A positive result means the code went out. Zero or below leaves the button as it was.
        if (result > 0) {
            T.showShortToast(activity, "验证码发送成功");
            activity.sendCodeButton.setEnabled(false);
            // ForgetMobileWatcher reads sending, so edits to the number cannot re-enable the
            // button while sendCodeTimer runs.
            activity.sending = true;
            activity.sendCodeTimer.start();
        } else {
            T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
        }
    }
}
