package com.mirazo;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.Comparator;

/**
 * Earliest start first; QueryResultActivity shows it with the descending arrow.
 */
class StartTimeDescComparator implements Comparator<Ticket> {
	private final QueryResultActivity activity;

	StartTimeDescComparator(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Ticket lhs, Ticket rhs) {
		// Difference of the start keys, so the earlier start sorts first.
		return activity.parseDuration(lhs.getStartTime())
				- activity.parseDuration(rhs.getStartTime());
	}
}
