package com.mirazo;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.Comparator;

/**
 * Shortest trip first; shown with the descending arrow.
 */
class DurationDescComparator implements Comparator<Ticket> {

	DurationDescComparator(QueryResultActivity activity) {
	}

	@Override
	public int compare(Ticket lhs, Ticket rhs) {
		// Plain difference: the shorter trip sorts first.
		return (int) (lhs.getDuration() - rhs.getDuration());
	}
}
