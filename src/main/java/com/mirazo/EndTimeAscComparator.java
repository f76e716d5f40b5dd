package com.mirazo;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.Comparator;

/**
 * Latest arrival (start seconds plus duration) first; shown with the ascending arrow.
 */
class EndTimeAscComparator implements Comparator<Ticket> {
	private final QueryResultActivity activity;

	EndTimeAscComparator(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Ticket lhs, Ticket rhs) {
		// Negated difference of the arrival keys (start plus duration), so the later arrival sorts
		// first.
		return (int) (-activity.parseDuration(lhs.getStartTime()) - lhs.getDuration()
				+ activity.parseDuration(rhs.getStartTime()) + rhs.getDuration());
	}
}
