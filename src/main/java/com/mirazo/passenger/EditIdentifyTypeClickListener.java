package com.mirazo.passenger;

import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * One of the four options in PassengerEditActivity's identity-type dialog: its text becomes the chosen type
 * and the dialog closes.
 */
class EditIdentifyTypeClickListener implements View.OnClickListener {
	private final PassengerEditActivity activity;
	private final NiftyDialogBuilder dialog;

	EditIdentifyTypeClickListener(PassengerEditActivity activity, NiftyDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// v must be a TextView. Its shown text, not a code, becomes the type.
		activity.identifyTypeText.setText(((TextView) v).getText().toString());
		// The dialog closes only after the text is set.
		dialog.dismiss();
	}
}
