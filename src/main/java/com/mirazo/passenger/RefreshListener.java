package com.mirazo.passenger;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A pull on PassengerListActivity's list loads the passengers again from the server.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final PassengerListActivity activity;

	RefreshListener(PassengerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Every pull passes true; what the flag changes is decided in loadPassengers.
		activity.loadPassengers(true);
	}
}
