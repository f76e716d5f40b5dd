package com.mirazo;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A pull on QueryResultActivity's list queries the tickets again.
 */
class TicketRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final QueryResultActivity activity;

	TicketRefreshListener(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// The layout already shows its spinner for a pull, so only the query is started here.
		activity.queryTickets();
	}
}
