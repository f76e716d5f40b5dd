package com.mirazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to ModifyPasswdActivity's change: on success it logs in again with the stored mobile
 * number and the new password; otherwise the message (or "未知错误") is shown.
 */
class ModifyPasswdCallback implements OnRequestSendListener {
    private final ModifyPasswdActivity activity;
    private final String password;

    ModifyPasswdCallback(ModifyPasswdActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSend(Context context, String reason) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, reason);
    }

    @Override
    public void onError(int result, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // A positive result means the password changed. Anything else falls through to the
        // message.
        if (result > 0) {
            T.showShortToast(activity, "修改成功");
            // The mobile number comes from the stored user info under "mobile". The password is
            // the one passed in at construction.
            activity.loginWithNewPassword(activity.userManager.getUserInfo().get("mobile"), password);
        } else {
            T.showShortToast(activity, TextUtils.isEmpty(message) ? "未知错误" : message);
        }
    }
}
