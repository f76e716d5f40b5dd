/*
 * Receives the result of the sign-in that follows a registration and closes RegisterActivity in
 * every case. Only success broadcasts the login and sets RESULT_OK. A refusal or an error leaves
 * the result unset and plays the back animation after finish, and an error also toasts its reason.
 */
package com.mirazo.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.utils.T;

/**
 * The login after a registration: success broadcasts "com.mirazo.login" and returns RESULT_OK;
 * the screen closes either way.
 */
class RegisterLoginListener implements OnLoginListener {
    private final RegisterActivity activity;

    RegisterLoginListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(User user) {
        activity.sendBroadcast(new Intent("com.mirazo.login"));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * A refusal shows nothing: both result and message are ignored.
     */
    @Override
    public void onLoginResult(int result, String message) {
        activity.finish();
        activity.startBackAnimation();
    }

    @Override
    public void onLoginError(Context context, String reason) {
        T.showShortToast(context, reason);
        activity.finish();
        activity.startBackAnimation();
    }
}
