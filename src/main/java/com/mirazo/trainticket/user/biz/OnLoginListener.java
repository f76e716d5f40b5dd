package com.mirazo.trainticket.user.biz;

import android.content.Context;

import com.mirazo.trainticket.user.bean.User;

/**
 * Answer to a request that returns the user (login, fetching the user info).
 */
public interface OnLoginListener {
    /** the server accepted it (status 200) */
    void onLoginSuccess(User user);

    /** the server refused it; message is the server's msg */
    void onLoginResult(int result, String message);

    /** the request failed (network), with a text from VolleyErrorHelper */
    void onLoginError(Context context, String reason);
}
