/*
 * Closes UserInfoActivity's withdraw dialog when its cancel button is pressed.
 */
package com.mirazo.user;

import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "取消" in UserInfoActivity's withdraw dialog: closes it.
 */
class WithdrawCancelListener implements View.OnClickListener {
    private final NiftyDialogBuilder dialog;

    /**
     * The activity argument is not kept; only the dialog is needed.
     */
    WithdrawCancelListener(UserInfoActivity activity, NiftyDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
