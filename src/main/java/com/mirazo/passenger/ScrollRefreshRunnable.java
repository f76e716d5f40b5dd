package com.mirazo.passenger;

/**
 * Posted by PassengerListActivity.onResume: shows the refresh spinner, then reads the preselected
 * passengers and loads the list.
 */
class ScrollRefreshRunnable implements Runnable {
	private final PassengerListActivity activity;

	ScrollRefreshRunnable(PassengerListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The spinner is set first, so it is already showing while loadSelected runs.
		activity.swipeRefreshLayout.setRefreshing(true);
		activity.loadSelected();
	}
}
