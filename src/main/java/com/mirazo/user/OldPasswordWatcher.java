package com.mirazo.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows this field's clear button in ModifyPasswdActivity while it has text, and enables submit
 * while all three password fields hold at least six characters.
 */
class OldPasswordWatcher implements TextWatcher {
    private final ModifyPasswdActivity activity;

    OldPasswordWatcher(ModifyPasswdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            activity.oldPasswdClearButton.setVisibility(View.GONE);
        } else {
            activity.oldPasswdClearButton.setVisibility(View.VISIBLE);
        }
        // Only lengths are compared, with at least six characters each; here s is the old
        // password. For example, lengths of six, six and five leave submit disabled.
        // NewPasswordWatcher and PasswordAgainWatcher hold the same rule.
        if (s.toString().length() >= 6 && activity.passwordInput.getText().toString().length() >= 6
                && activity.passwordAgainInput.getText().toString().length() >= 6) {
            activity.submitButton.setEnabled(true);
        } else {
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
