package com.mirazo;

import android.view.View;
import android.widget.AdapterView;
import com.mirazo.trainticket.city.bean.City;

/**
 * A tap on a city fills the active field of CityPickActivity; after the origin, focus moves on to
 * the destination.
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
	private final CityPickActivity activity;

	CityItemClickListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City city = (City) activity.cityAdapter.getItem(position);
		// Any other type value leaves both fields as they are.
		if (activity.type == CityPickActivity.ORIGIN_TYPE) {
			activity.origin = city.getName();
			// activity.origin is set before setText, because setText runs OriginTextWatcher, which
			// filters the list.
			activity.originEdit.setText(city.getName());
			activity.originEdit.clearFocus();
			// Moving focus runs DestinationFocusListener, which makes the destination the active
			// field and shows the full list.
			activity.destinationEdit.requestFocus();
		} else if (activity.type == CityPickActivity.DESTINATION_TYPE) {
			activity.destination = city.getName();
			activity.destinationEdit.setText(city.getName());
		}
	}
}
