/*
 * Rebuilds Ticket objects for Ticket.CREATOR: createFromParcel calls the Ticket(Parcel)
 * constructor, and newArray allocates a Ticket array of the given size whose elements start null.
 */
package com.mirazo.trainticket.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class TicketCreator implements Parcelable.Creator<Ticket> {

	@Override
	public Ticket createFromParcel(Parcel source) {
		return createTicket(source);
	}

	@Override
	public Ticket[] newArray(int size) {
		return newTicketArray(size);
	}

	public Ticket createTicket(Parcel parcel) {
		return new Ticket(parcel);
	}

	public Ticket[] newTicketArray(int size) {
		return new Ticket[size];
	}
}
