/*
 * Closes the confirm dialog before sending the delete request, whose answer is handled by
 * EditPassengerCallback just as for an edit.
 */
package com.mirazo.passenger;

import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * "确定" in PassengerEditActivity's delete dialog: closes it and deletes the passenger.
 */
class DeleteConfirmListener implements View.OnClickListener {
	private final PassengerEditActivity activity;
	private final NiftyDialogBuilder dialog;

	DeleteConfirmListener(PassengerEditActivity activity, NiftyDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Sends the activity's userId with the id of the passenger being edited.
		activity.passengerApi.deletePassenger(activity.userId, activity.passenger.getId(),
				new EditPassengerCallback(activity));
	}
}
