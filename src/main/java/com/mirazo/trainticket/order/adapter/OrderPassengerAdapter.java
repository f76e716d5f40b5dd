/*
 * Lists the passengers of one order. The status icon and the insurance label come from order-level
 * values and are resolved once in the constructor. One status Drawable and one label string are
 * then reused for every row. getView recycles rows through a ViewHolder, fills in the name, price
 * and seat, and puts a ticket-type icon to the left of the name. The icon is sized to a
 * density-scaled square.
 */
package com.mirazo.trainticket.order.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.utils.SystemUtils;

import java.util.List;

public class OrderPassengerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Passenger> passengers;
	private Drawable statusDrawable;
	private int iconSize;
	private String insuranceText;

	public OrderPassengerAdapter(Context context, List<Passenger> passengers, int status, int insuranceCount) {
		this.context = context;
		this.passengers = passengers;
		inflater = LayoutInflater.from(context);
		// 15 × density, so 1.5 gives a 22 px icon.
		iconSize = (int) (SystemUtils.getScreenDensity(context) * 15);
		// The insurance label is shown when at least one ticket is insured.
		if (insuranceCount > 0) {
			insuranceText = this.context.getString(R.string.insurance_fee);
		} else {
			insuranceText = "";
		}
		// getStatusDrawable falls back to status_processing for any code outside its switch, so
		// every status code yields a drawable. This single instance is set on every row's
		// ImageView.
		statusDrawable = context.getResources().getDrawable(OrderDetail.getStatusDrawable(status));
	}

	@Override
	public int getCount() {
		// The passengers list must be non-null before the list first asks for the count.
		return passengers.size();
	}

	@Override
	public Object getItem(int position) {
		return getPassenger(position);
	}

	public Passenger getPassenger(int position) {
		return passengers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay attached to a passenger when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_passenger_item,
					parent, false);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.id_order_status);
			holder.passengerName = (TextView) convertView
					.findViewById(R.id.id_passenger_name);
			holder.ticketPrice = (TextView) convertView
					.findViewById(R.id.id_ticket_price);
			holder.seatName = (TextView) convertView
					.findViewById(R.id.id_seat_name);
			holder.insuranceLabel = (TextView) convertView
					.findViewById(R.id.id_insurance_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Passenger passenger = getPassenger(position);
		holder.statusIcon.setImageDrawable(statusDrawable);
		holder.passengerName.setText(passenger.getName());
		// The left compound drawable is replaced on every bind, and null clears it. A recycled row
		// therefore never keeps the previous passenger's icon.
		setPassengerTypeIcon(holder.passengerName, passenger.getTicketType());
		holder.ticketPrice.setText("￥" + passenger.getTicketPrice());
		holder.seatName.setText(passenger.getSeatName());
		// The label is set on every bind, even when empty, so recycled rows always show the
		// order-level value.
		holder.insuranceLabel.setText(insuranceText);
		return convertView;
	}

	/**
	 * 设置乘车人类型图标
	 */
	private void setPassengerTypeIcon(TextView view, String ticketType) {
		Drawable drawable = null;
		// The prefixes are tested in order and the first match wins, so "成人票" gets the adult icon.
		// A null ticketType throws here.
		if (ticketType.startsWith("成人")) {
			drawable = context.getResources().getDrawable(
					R.drawable.ticket_adult);
		} else if (ticketType.startsWith("儿童")) {
			drawable = context.getResources().getDrawable(
					R.drawable.ticket_child);
		} else if (ticketType.startsWith("军人")) {
			drawable = context.getResources().getDrawable(
					R.drawable.ticket_armyman);
		} else if (ticketType.startsWith("残疾人")) {
			drawable = context.getResources().getDrawable(
					R.drawable.ticket_disabled);
		} else if (ticketType.startsWith("未成年人")) {
			drawable = context.getResources().getDrawable(
					R.drawable.ticket_minor);
		}
		// unknown ticket types get no icon
		if (drawable != null) {
			// setCompoundDrawables uses the drawable's existing bounds, so the bounds must be set
			// first. With density 2, the icon is a 30 × 30 px square.
			drawable.setBounds(0, 0, iconSize, iconSize);
		}
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Holds the row's child views, looked up once at inflation and then reused through the row's
	 * tag.
	 */
	private static final class ViewHolder {
		public ImageView statusIcon;
		public TextView passengerName;
		public TextView ticketPrice;
		public TextView seatName;
		public TextView insuranceLabel;
	}
}
