/*
 * Closes the identity-type dialog without touching identifyTypeText, so the type shown before it
 * opened is kept; the activity argument is not stored.
 */
package com.mirazo.passenger;

import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "返   回" in PassengerEditActivity's identity-type dialog: closes it.
 */
class EditIdentifyDialogListener implements View.OnClickListener {
	private final NiftyDialogBuilder dialog;

	EditIdentifyDialogListener(PassengerEditActivity activity, NiftyDialogBuilder dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
