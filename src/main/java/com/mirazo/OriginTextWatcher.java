package com.mirazo;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches CityPickActivity's origin field: shows its clear button while it has text, and filters
 * the city list by the active field.
 */
class OriginTextWatcher implements TextWatcher {
	private final CityPickActivity activity;

	OriginTextWatcher(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before every edit, including the setText calls made by the pick and focus
		// listeners.
		activity.onInputCleared();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s)) {
			activity.originClearButton.setVisibility(View.GONE);
		} else {
			activity.originClearButton.setVisibility(View.VISIBLE);
		}
		// Filters by the active field, which may be the destination field, for example while a
		// focus change clears this one.
		activity.filterCities();
	}
}
