/*
 * Dismisses the call dialog it was built with and does nothing else; the activity argument is not
 * stored.
 */
package com.mirazo.center;

import android.app.Activity;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "返回" in AboutActivity's call dialog: closes the dialog.
 */
class DialogBackListener implements View.OnClickListener {
	private final NiftyDialogBuilder dialog;

	DialogBackListener(Activity activity, NiftyDialogBuilder dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
