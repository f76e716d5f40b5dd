package com.mirazo;

/**
 * Posted by QueryResultActivity.onResume: shows the refresh spinner and queries the tickets.
 */
class AutoRefreshTask implements Runnable {
	private final QueryResultActivity activity;

	AutoRefreshTask(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// setRefreshing(true) only shows the spinner and does not fire the refresh listener, so
		// the query is started here as well.
		activity.refreshLayout.setRefreshing(true);
		activity.queryTickets();
	}
}
