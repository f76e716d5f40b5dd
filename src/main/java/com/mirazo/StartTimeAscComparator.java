package com.mirazo;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.Comparator;

/**
 * Latest start first; QueryResultActivity shows it with the ascending arrow.
 */
class StartTimeAscComparator implements Comparator<Ticket> {
	private final QueryResultActivity activity;

	StartTimeAscComparator(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Ticket lhs, Ticket rhs) {
		// Negated difference of the start keys, so the later start sorts first.
		return -activity.parseDuration(lhs.getStartTime())
				+ activity.parseDuration(rhs.getStartTime());
	}
}
