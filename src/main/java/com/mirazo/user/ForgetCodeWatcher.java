/*
 * Reacts to each edit of ForgetPasswdActivity's code field. The clear button follows whether the
 * field is empty, and submit is enabled only when the mobile field holds a number SystemUtils
 * accepts and this field holds a six-digit code as SystemUtils judges it.
 */
package com.mirazo.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirazo.utils.SystemUtils;

/**
 * Shows ForgetPasswdActivity's code clear button while the field has text, and enables submit
 * for a valid number with a six-digit code.
 */
class ForgetCodeWatcher implements TextWatcher {
    private final ForgetPasswdActivity activity;

    ForgetCodeWatcher(ForgetPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty treats null and empty text alike, so clearing the field hides the
        // button.
        if (TextUtils.isEmpty(s)) {
            activity.codeClearButton.setVisibility(View.GONE);
        } else {
            activity.codeClearButton.setVisibility(View.VISIBLE);
        }
        if (SystemUtils.isMobileNumber(activity.mobileInput.getText().toString())
                && SystemUtils.isSixDigitCode(s.toString())) {
            activity.submitButton.setEnabled(true);
        } else {
            // Any failing check disables submit again, so deleting one digit of a full code turns
            // it off.
            activity.submitButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
