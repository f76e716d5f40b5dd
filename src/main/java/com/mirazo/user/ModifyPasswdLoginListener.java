/*
 * Handles the automatic login ModifyPasswdActivity makes after a password change, and each outcome
 * hides the loading bar first. Success broadcasts the login-change action, closes the screen and
 * animates back. A server refusal or a network error opens the login screen through
 * jumpLogin(true), and a network error also shows its reason.
 */
package com.mirazo.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.utils.T;

/**
 * The login with the new password: success broadcasts "com.mirazo.login" and closes the screen;
 * a refusal or error opens the login screen instead.
 */
class ModifyPasswdLoginListener implements OnLoginListener {
    private final ModifyPasswdActivity activity;

    ModifyPasswdLoginListener(ModifyPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(User user) {
        activity.loadingBar.setVisibility(View.GONE);
        // UserBiz has already stored the new login by the time this runs, so receivers of the
        // broadcast see the user as logged in.
        activity.sendBroadcast(new Intent("com.mirazo.login"));
        activity.finish();
        activity.startBackAnimation();
    }

    @Override
    public void onLoginResult(int result, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // The server's message is not shown; a refusal only leads to the login screen.
        activity.jumpLogin(true);
    }

    @Override
    public void onLoginError(Context context, String reason) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, reason);
        activity.jumpLogin(true);
    }
}
