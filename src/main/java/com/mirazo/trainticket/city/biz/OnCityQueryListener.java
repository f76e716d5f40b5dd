/*
 * Callback that receives the loaded city list, possibly empty.
 */
package com.mirazo.trainticket.city.biz;

import com.mirazo.trainticket.city.bean.City;

import java.util.List;

public interface OnCityQueryListener {
	public void onCitiesLoaded(List<City> cities);
}
