/*
 * Enables the refund confirm button only while the reason field holds some non-blank text.
 */
package com.mirazo.trainticket.order;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 退票说明为空时不能提交。
 */
class ReasonTextWatcher implements TextWatcher {
	private final TicketRefoundActivity activity;

	ReasonTextWatcher(TicketRefoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as empty, so "  " keeps the button disabled.
		activity.confirmButton.setEnabled(s.toString().trim().length() > 0);
	}
}
