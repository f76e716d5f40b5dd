/*
 * Keeps the activity, to read its resources and start the call, and the dialog, which is dismissed
 * before dialling.
 */
package com.mirazo.center;

import android.app.Activity;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.mirazo.R;
import com.mirazo.utils.SystemUtils;

/**
 * "拨号" in AboutActivity's call dialog: closes the dialog and dials the company phone.
 */
class DialCallListener implements View.OnClickListener {
	private final Activity activity;
	private final NiftyDialogBuilder dialog;

	DialCallListener(Activity activity, NiftyDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The number is read from the company_phone string resource on each click;
		// SystemUtils.dialPhone does the dialling.
		SystemUtils.dialPhone(activity, activity.getResources().getString(R.string.company_phone));
	}
}
