/*
 * Reacts to UserBiz's logout answer for UserInfoActivity. A code above 0 broadcasts the
 * login-change action, shows a toast, closes the screen and plays its back animation; a network
 * failure hides the loading bar and shows the reason.
 */
package com.mirazo.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

/**
 * Answer to UserInfoActivity's logout: a positive result broadcasts "com.mirazo.login" and
 * closes the screen.
 */
class LogoutCallback implements OnRequestSendListener {
    private final UserInfoActivity activity;

    LogoutCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        // Only positive codes act here; UserBiz sends 1 for status 200 and -1 otherwise, and -1
        // gets no handling in this method.
        if (code > 0) {
            activity.sendBroadcast(new Intent("com.mirazo.login"));
            T.showShortToast(activity, "注销成功");
            activity.finish();
            activity.startBackAnimation();
        }
    }

    @Override
    public void onSend(Context context, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, message);
    }
}
