package com.mirazo;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.Comparator;

/**
 * Longest trip first; shown with the ascending arrow.
 */
class DurationAscComparator implements Comparator<Ticket> {

	DurationAscComparator(QueryResultActivity activity) {
	}

	@Override
	public int compare(Ticket lhs, Ticket rhs) {
		// Negated difference: the longer trip compares as smaller and sorts first.
		return (int) (-lhs.getDuration() + rhs.getDuration());
	}
}
