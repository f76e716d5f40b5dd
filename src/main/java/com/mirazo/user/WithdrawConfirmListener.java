package com.mirazo.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "确定" in UserInfoActivity's withdraw dialog: closes it and opens the website, where withdrawing
 * is offered.
 */
class WithdrawConfirmListener implements View.OnClickListener {
    private final UserInfoActivity activity;
    private final NiftyDialogBuilder dialog;

    WithdrawConfirmListener(UserInfoActivity activity, NiftyDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the ACTION_VIEW intent starts, so the dialog is already closed when the
        // user returns to the app.
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ticketsite.example")));
    }
}
