/*
 * Receives the city query result for CityPickActivity and stores the list, a new adapter and that
 * adapter's filter in the activity's fields, which its focus listeners, side bar and item taps
 * read later.
 */
package com.mirazo;

import android.view.View;

import com.mirazo.trainticket.city.adapter.CityAdapter;
import com.mirazo.trainticket.city.bean.City;
import com.mirazo.trainticket.city.biz.OnCityQueryListener;

import java.util.List;

/**
 * Hides CityPickActivity's spinner when the cities arrive and, for a non-empty list, shows them
 * with a filter.
 */
class CityUpdateCallback implements OnCityQueryListener {
	private final CityPickActivity activity;

	CityUpdateCallback(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCitiesLoaded(List<City> list) {
		// Hidden before the check, so the spinner goes away even when nothing came back.
		activity.loadingBar.setVisibility(View.GONE);
		// A null or empty list leaves the earlier cities, adapter and filter as they were.
		if (list != null && list.size() > 0) {
			activity.cities = list;
			activity.cityAdapter = new CityAdapter(activity, activity.cities);
			activity.cityList.setAdapter(activity.cityAdapter);
			activity.cityList.setTextFilterEnabled(true);
			activity.filter = activity.cityAdapter.getFilter();
		}
	}
}
