/*
 * Dismisses the delete dialog it was given and nothing else; the activity argument is not stored,
 * so the passenger is left as it is.
 */
package com.mirazo.passenger;

import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "取消" in PassengerEditActivity's delete dialog: closes it.
 */
class DeleteCancelListener implements View.OnClickListener {
	private final NiftyDialogBuilder dialog;

	DeleteCancelListener(PassengerEditActivity activity, NiftyDialogBuilder dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
