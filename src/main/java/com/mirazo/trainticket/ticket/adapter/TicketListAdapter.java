/*
 * Binds a list of Ticket objects to list rows, inflating one ticket_item layout per row and
 * reusing rows through a ViewHolder kept in each view's tag. getView fills in the train number,
 * the departure and arrival lines with icons, the duration and the starting price. It also fills
 * up to five seat-type labels, then shows either the seat area or a buy-time tip. Icons and text
 * colours are loaded once in the constructor and shared by every row. setTickets swaps the backing
 * list and asks the list to redraw.
 */
package com.mirazo.trainticket.ticket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.ticket.bean.Seat;
import com.mirazo.trainticket.ticket.bean.Ticket;
import com.mirazo.utils.L;

import java.util.ArrayList;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {

	private Context context;
	private List<Ticket> tickets;
	/**
	 * Shared by all rows; bounds are set once in the constructor because setCompoundDrawables
	 * draws a drawable only within its bounds.
	 */
	private final Drawable startIcon;
	private final Drawable endIcon;
	private final Drawable passIcon;
	private final int textColorThird;
	private final int textColorPrimaryDark;

	public TicketListAdapter(Context context, List<Ticket> tickets) {
		super();
		this.context = context;
		// A null list becomes an empty one so getCount returns 0 instead of failing.
		this.tickets = tickets == null ? new ArrayList<Ticket>() : tickets;
		startIcon = context.getResources().getDrawable(R.drawable.start_icon);
		// Multiplying by 1 leaves the size unchanged: each icon is bounded at its minimum width
		// and height.
		startIcon.setBounds(0, 0,
				(int) (startIcon.getMinimumWidth() * 1),
				(int) (startIcon.getMinimumHeight() * 1));
		endIcon = context.getResources().getDrawable(R.drawable.end_icon);
		endIcon.setBounds(0, 0,
				(int) (endIcon.getMinimumWidth() * 1),
				(int) (endIcon.getMinimumHeight() * 1));
		passIcon = context.getResources().getDrawable(R.drawable.pass_icon);
		passIcon.setBounds(0, 0,
				(int) (passIcon.getMinimumWidth() * 1),
				(int) (passIcon.getMinimumHeight() * 1));
		textColorThird = context.getResources().getColor(
				R.color.common_text_third);
		textColorPrimaryDark = context.getResources().getColor(
				R.color.common_text_primary_dark);
	}

	public void setTickets(final List<Ticket> tickets) {
		// The adapter reads this list directly on every getCount and getView, so it must not be
		// changed without another notifyDataSetChanged.
		this.tickets = tickets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; ids are not stable across setTickets.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final ViewHolder holder;

		// A recycled row already carries its holder in the tag, so layout inflation and
		// findViewById run only for new rows.
		if (null == convertView) {
			holder = new ViewHolder();
			view = createItemView(parent, holder);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		final Ticket ticket = (Ticket) getItem(position);

		// The number's background must be a LevelListDrawable; the level from getSeatLevel picks
		// its image, e.g. "G12" gives level 1.
		holder.ticketNumber.setText(ticket.getTrainNo());
		((LevelListDrawable) holder.ticketNumber.getBackground())
				.setLevel(ticket.getSeatLevel());

		holder.originInfo.setText(ticket.getStartTime() + " "
				+ ticket.getFromStationName());
		// A departure station other than the train's first station gets the pass icon, otherwise
		// the start icon.
		if (ticket.isDifferentStation()) {
			holder.originInfo.setCompoundDrawables(passIcon, null, null, null);
		} else {
			holder.originInfo.setCompoundDrawables(startIcon, null, null, null);
		}

		holder.destinationInfo.setText(ticket.getEndTime() + " "
				+ ticket.getToStationName());
		// Arrival at the train's last station gets the end icon, any earlier stop the pass icon.
		if (ticket.isSameCity()) {
			holder.destinationInfo.setCompoundDrawables(endIcon, null, null,
					null);
		} else {
			holder.destinationInfo.setCompoundDrawables(passIcon, null, null,
					null);
		}

		// Duration is in seconds, e.g. 9000 gives "2小时30分钟".
		holder.durationInfo.setText(formatDuration(ticket.getDuration()));

		// Seat prices 553.5 and 933 give "￥553.5起"; a ticket with no seats shows "￥0.0起".
		holder.priceInfo.setText("￥" + ticket.getMinPrice() + "起");

		int totalSeats = 0;
		// Seat types beyond the five labels are not shown. With 3 seats, labels 0 to 2 and gaps 0
		// to 2 become visible. Then i=3 hides gap 2 and label 3, and i=4 hides gap 3 and label 4,
		// leaving 3 labels with 2 gaps between them.
		for (int i = 0; i < holder.ticketTypeViews.size(); i++) {
			if (i < ticket.getSeats().size() && ticket.getSeats().size() > 0) {
				L.logErrorWithTag("seatsize", "" + ticket.getSeats().size());
				holder.ticketTypeViews.get(i).setVisibility(View.VISIBLE);
				// there is one gap fewer than seat type views
				if (i < holder.gapViews.size())
					holder.gapViews.get(i).setVisibility(View.VISIBLE);
				Seat seat = ticket.getSeats().get(i);
				totalSeats += seat.getRemainCount();
				// Sold-out seat types use the common_text_third colour, others
				// common_text_primary_dark; both branches set it because rows are recycled.
				if (seat.getRemainCount() == 0)
					holder.ticketTypeViews.get(i).setTextColor(textColorThird);
				else
					holder.ticketTypeViews.get(i).setTextColor(
							textColorPrimaryDark);
				// Shows the seat name with its remaining count, e.g. "Name(12)".
				holder.ticketTypeViews.get(i).setText(
						seat.getName() + "(" + seat.getRemainCount() + ")");
			} else {
				if (i > 0) {
					holder.gapViews.get(i - 1).setVisibility(View.GONE);
					holder.ticketTypeViews.get(i).setVisibility(View.GONE);
				}
			}
		}

		// The arrow appears only when the remaining counts of the shown seat types add up to more
		// than zero; INVISIBLE keeps its space in the layout.
		if (totalSeats > 0) {//有票
			holder.arrowIcon.setVisibility(View.VISIBLE);
		} else {
			holder.arrowIcon.setVisibility(View.INVISIBLE);
		}

		// Both views are set in each branch so a recycled row does not keep the previous ticket's
		// state.
		if (ticket.isSeatAvailable()) {
			holder.seatInfo.setVisibility(View.VISIBLE);
			holder.buytimeTip.setVisibility(View.GONE);
		} else {
			holder.seatInfo.setVisibility(View.GONE);
			holder.buytimeTip.setVisibility(View.VISIBLE);
			holder.buytimeTip.setText(ticket.getBuyTimeTip());
		}

		return view;
	}

	private View createItemView(ViewGroup parent, ViewHolder holder) {
		// attachToRoot is false: the parent supplies layout params, and the list attaches the row
		// itself.
		View view = LayoutInflater.from(context).inflate(
				R.layout.ticket_item, parent, false);

		holder.ticketNumber = (TextView) view
				.findViewById(R.id.id_ticket_number);
		holder.originInfo = (TextView) view.findViewById(R.id.id_origin_info);
		holder.destinationInfo = (TextView) view
				.findViewById(R.id.id_destination_info);
		holder.durationInfo = (TextView) view
				.findViewById(R.id.id_duration_info);
		holder.priceInfo = (TextView) view.findViewById(R.id.id_price_info);

		holder.arrowIcon = (ImageView) view.findViewById(R.id.id_arrow);

		holder.ticketType1 = (TextView) view
				.findViewById(R.id.id_ticket_type_1);
		holder.ticketType2 = (TextView) view
				.findViewById(R.id.id_ticket_type_2);
		holder.ticketType3 = (TextView) view
				.findViewById(R.id.id_ticket_type_3);
		holder.ticketType4 = (TextView) view
				.findViewById(R.id.id_ticket_type_4);
		holder.ticketType5 = (TextView) view
				.findViewById(R.id.id_ticket_type_5);
		// The list order is the seat index used in getView; gapViews below has one entry fewer,
		// one between each pair of labels.
		holder.ticketTypeViews.add(holder.ticketType1);
		holder.ticketTypeViews.add(holder.ticketType2);
		holder.ticketTypeViews.add(holder.ticketType3);
		holder.ticketTypeViews.add(holder.ticketType4);
		holder.ticketTypeViews.add(holder.ticketType5);

		holder.gap1 = view.findViewById(R.id.id_gap_1);
		holder.gap2 = view.findViewById(R.id.id_gap_2);
		holder.gap3 = view.findViewById(R.id.id_gap_3);
		holder.gap4 = view.findViewById(R.id.id_gap_4);
		holder.gapViews.add(holder.gap1);
		holder.gapViews.add(holder.gap2);
		holder.gapViews.add(holder.gap3);
		holder.gapViews.add(holder.gap4);

		holder.buytimeTip = (TextView) view.findViewById(R.id.id_buytime_tip);

		holder.seatInfo = (LinearLayout) view.findViewById(R.id.id_seat_info);
		return view;
	}

	/**
	 * Integer division drops leftover seconds, e.g. 3725 gives 1 hour and 2 minutes.
	 */
	private String formatDuration(long durationSecond) {
		int hour = (int) (durationSecond / 3600);
		int minute = (int) (durationSecond % 3600 / 60);
		return hour + "小时" + minute + "分钟";
	}

	/**
	 * One per inflated row, stored as the row's tag so recycled rows skip findViewById.
	 */
	private static final class ViewHolder {
		public TextView ticketNumber;
		public TextView originInfo;
		public TextView durationInfo;
		public TextView destinationInfo;
		public TextView priceInfo;

		public ImageView arrowIcon;

		public TextView ticketType1;
		public TextView ticketType2;
		public TextView ticketType3;
		public TextView ticketType4;
		public TextView ticketType5;
		public List<TextView> ticketTypeViews;

		public View gap1;
		public View gap2;
		public View gap3;
		public View gap4;
		public List<View> gapViews;

		public TextView buytimeTip;

		public LinearLayout seatInfo;

		public ViewHolder() {
			ticketTypeViews = new ArrayList<TextView>();
			gapViews = new ArrayList<View>();
		}
	}

}
