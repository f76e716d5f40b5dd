package com.mirazo.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirazo.utils.SystemUtils;

/**
 * Shows ForgetPasswdActivity's mobile clear button while the field has text, and enables the
 * send-code button for a valid number while no countdown runs.
 */
class ForgetMobileWatcher implements TextWatcher {
    private final ForgetPasswdActivity activity;

    ForgetMobileWatcher(ForgetPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the mobile field's full text after the edit, so an empty field hides the clear
        // button.
        if (TextUtils.isEmpty(s)) {
            activity.mobileClearButton.setVisibility(View.GONE);
        } else {
            activity.mobileClearButton.setVisibility(View.VISIBLE);
        }
        // While sending is true, the button stays disabled even for a valid number.
        // ResetCodeSendCallback sets sending.
        if (SystemUtils.isMobileNumber(s.toString()) && !activity.sending) {
            activity.sendCodeButton.setEnabled(true);
        } else {
            activity.sendCodeButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
