/*
 * Hides LoginActivity's mobile clear button whenever the mobile field becomes empty and shows it
 * as soon as the field holds text; the other two callbacks do nothing.
 */
package com.mirazo.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows LoginActivity's mobile clear button while the field has text.
 */
class LoginMobileWatcher implements TextWatcher {
    private final LoginActivity activity;

    LoginMobileWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change with the new text, so the button tracks typing, pasting and
        // deleting alike.
        if (TextUtils.isEmpty(s)) {
            activity.mobileClearButton.setVisibility(View.GONE);
        } else {
            activity.mobileClearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
