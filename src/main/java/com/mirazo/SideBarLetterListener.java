package com.mirazo;

import com.mirazo.trainticket.city.view.SideBar;

/**
 * A touch on CityPickActivity's index bar scrolls the list to that letter's section; "热" goes to
 * the '@' (hot cities) section.
 */
class SideBarLetterListener implements SideBar.OnTouchingLetterChangedListener {
	private final CityPickActivity activity;

	SideBarLetterListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// cityAdapter is null until the cities have loaded, so touches before that are ignored.
		if (activity.cityAdapter != null) {
			// The hot-city section is keyed '@'. Every other entry is keyed by its first
			// character.
			char section = "热".equals(s) ? '@' : s.charAt(0);
			int position = activity.cityAdapter.getPositionForSection(section);
			// -1 means that section has no city, so the list stays where it is.
			if (position != -1) {
				activity.cityList.setSelection(position);
			}
		}
	}
}
