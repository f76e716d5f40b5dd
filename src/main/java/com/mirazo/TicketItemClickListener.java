package com.mirazo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirazo.trainticket.SubmitOrderActivity;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.trainticket.user.biz.UserBiz;

import java.util.List;

/**
 * A tap on a train in QueryResultActivity. A train not yet on sale or without a seat left only
 * shows a tip; otherwise the ticket, with the station codes, goes to the order form, or to the
 * login screen first when nobody is signed in.
 */
class TicketItemClickListener implements AdapterView.OnItemClickListener {
	private final QueryResultActivity activity;

	TicketItemClickListener(QueryResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Ticket ticket = (Ticket) activity.resultAdapter.getItem(position);
		// Not on sale yet: only the buy-time tip is shown, whatever seats are left.
		if (!ticket.isSeatAvailable()) {
			activity.showTip(ticket.getBuyTimeTip());
			return;
		}
		// One seat class with a count above 0 is enough. A null seat list counts as none left.
		boolean hasLeftTicket = false;
		List<Seat> seats = ticket.getSeats();
		if (seats != null) {
			for (Seat seat : seats) {
				if (seat.getLeftCount() > 0) {
					hasLeftTicket = true;
					break;
				}
			}
		}
		if (!hasLeftTicket) {
			activity.showTipRes(R.string.no_left_tickets);
			return;
		}
		// activity.origin and activity.destination are written into the ticket as the station
		// codes, so they travel with it to the next screen.
		ticket.setFromStationTelecode(activity.origin);
		ticket.setToStationTelecode(activity.destination);
		Intent intent;
		// A new UserBiz is asked on every tap.
		if (new UserBiz(activity).isLogin()) {
			intent = new Intent(activity, SubmitOrderActivity.class);
		} else {
			intent = new Intent(activity, LoginActivity.class);
			// Tells LoginActivity that it was opened from this list.
			intent.putExtra("fromQueryResult", true);
		}
		// The ticket is attached on both paths.
		intent.putExtra("ticket", ticket);
		activity.startActivity(intent);
		// Runs after startActivity, for the transition into the new screen.
		activity.startJumpAnimation();
	}
}
