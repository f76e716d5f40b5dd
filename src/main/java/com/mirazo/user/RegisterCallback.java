/*
 * Receives the registration answer for RegisterActivity and keeps the mobile and password it was
 * made with, so a successful registration can log straight in through loginAfterRegister. A
 * refusal shows the server's message, or a fallback text when that is empty; a network failure
 * shows its reason. Every path hides the loading bar first.
 */
package com.mirazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to RegisterActivity's registration: on success it logs in with the same number and
 * password; otherwise the message (or "未知错误") is shown.
 */
class RegisterCallback implements OnRequestSendListener {
    private final RegisterActivity activity;
    private final String mobile;
    private final String password;

    RegisterCallback(RegisterActivity activity, String mobile, String password) {
        this.activity = activity;
        this.mobile = mobile;
        this.password = password;
    }

    @Override
    public void onError(int code, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // UserBiz passes 1 for status 200, so only success reaches the login; -1 from a refusal or
        // a parse error takes the else branch.
        if (code > 0) {
            T.showShortToast(activity, "注册成功");
            activity.loginAfterRegister(mobile, password);
        } else {
            // An answer without msg arrives as an empty string from optString and falls back to
            // the fixed text.
            T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
        }
    }

    @Override
    public void onSend(Context context, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, message);
    }
}
