/*
 * Re-checks the mobile field on every edit, so RegisterActivity's send-code button follows whether
 * the number is valid.
 */
package com.mirazo.user;

import android.text.Editable;
import android.text.TextWatcher;

import com.mirazo.utils.SystemUtils;

/**
 * Enables RegisterActivity's send-code button for a valid mobile number while no countdown runs.
 */
class RegisterMobileWatcher implements TextWatcher {
    private final RegisterActivity activity;

    RegisterMobileWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The sending flag keeps the button off during the countdown even for a valid number. For
        // example, "13812345678" enables it only while sending is false.
        if (SystemUtils.isMobileNumber(s.toString()) && !activity.sending) {
            activity.sendCodeText.setEnabled(true);
        } else {
            activity.sendCodeText.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
