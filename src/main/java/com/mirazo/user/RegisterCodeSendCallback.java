package com.mirazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to RegisterActivity's code request: a positive code locks the send button and starts the
 * 60 s countdown; otherwise the message (or "未知错误") is shown.
 */
class RegisterCodeSendCallback implements OnRequestSendListener {
    private final RegisterActivity activity;

    RegisterCodeSendCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // A positive code means the code was sent.
        if (code > 0) {
            activity.sendCodeText.setEnabled(false);
            // RegisterMobileWatcher reads sending, so edits to the number cannot re-enable the
            // button while resendTimer runs.
            activity.sending = true;
            activity.resendTimer.start();
        } else {
            T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
        }
    }

    @Override
    public void onSend(Context context, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, message);
    }
}
