package com.mirazo.passenger;

import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * One of the four options in PassengerAddActivity's identity-type dialog: its text becomes the chosen type
 * and the dialog closes.
 */
class IdentifyTypeClickListener implements View.OnClickListener {
	private final PassengerAddActivity activity;
	private final NiftyDialogBuilder dialog;

	IdentifyTypeClickListener(PassengerAddActivity activity, NiftyDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be a TextView, and its shown text, not an id, becomes the identity
		// type.
		activity.identifyTypeText.setText(((TextView) v).getText().toString());
		dialog.dismiss();
	}
}
