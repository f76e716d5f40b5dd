package com.mirazo;

import android.view.View;

/**
 * Focusing this field makes it CityPickActivity's active one; the other field is emptied when it
 * holds only Latin letters, and the list is shown unfiltered.
 */
class OriginFocusListener implements View.OnFocusChangeListener {
	private final CityPickActivity activity;

	OriginFocusListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Set first, so the filtering run by clearing the destination field below already uses
			// the origin as the active field.
			activity.type = CityPickActivity.ORIGIN_TYPE;
			String text = activity.destinationEdit.getText().toString();
			// matches() tests the whole text. The length test skips an empty field, which "*"
			// would also match.
			if (text.length() > 0 && text.matches("^[a-zA-Z]*")) {
				activity.destinationEdit.setText("");
			}
			// filter is null until CityUpdateCallback has loaded the cities. filter(null) shows
			// the full list.
			if (activity.filter != null) {
				activity.filter.filter(null);
			}
		}
	}
}
