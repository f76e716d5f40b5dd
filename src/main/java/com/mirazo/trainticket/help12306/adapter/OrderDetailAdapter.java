/*
 * Shows the tickets of one order in order_ticket_item rows. Each row has a status icon, the
 * passenger name with a ticket-type icon, the price, the seat, a refund button, and a block with
 * departure, arrival, date and train number. getView creates a ViewHolder only for new rows, then
 * binds every row through the tag. One click listener, supplied by the caller, is shared by all
 * refund buttons; each button carries its row position as its tag so the listener can look up the
 * ticket. getImageResourceId, getStartOrEndInfo and setDrawable turn ticket fields into the status
 * icon, the station-and-time text and the type icon.
 */
package com.mirazo.trainticket.help12306.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;
import com.mirazo.utils.SystemUtils;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    private List<ChinaRailwayTicket> ticketList;
    private LayoutInflater inflater;
    /**
     * Shared by every refund button; setListener swaps it, but rows already bound keep the old
     * listener until they are bound again.
     */
    private View.OnClickListener listener;
    private Context context;
    private int drawSize;

    public OrderDetailAdapter(Context context, List<ChinaRailwayTicket> ticketList, View.OnClickListener listener) {
        this.ticketList = ticketList;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        drawSize = (int) (SystemUtils.getScreenDensity(context) * 15);
    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_ticket_item, parent, false);

            holder.status = (ImageView) convertView.findViewById(R.id.id_order_status);
            holder.name = (TextView) convertView.findViewById(R.id.id_passenger_name);
            holder.price = (TextView) convertView.findViewById(R.id.id_ticket_price);
            holder.seat = (TextView) convertView.findViewById(R.id.id_seat_name);
            holder.refund = (TextView) convertView.findViewById(R.id.id_refund);
            holder.endroseInfoContainer = (RelativeLayout) convertView.findViewById(R.id.endorse_container);

            // These fields are looked up inside the endorse container, so the search is limited to
            // that subtree.
            holder.startInfo = (TextView) holder.endroseInfoContainer.findViewById(R.id.startInfo);
            holder.endInfo = (TextView) holder.endroseInfoContainer.findViewById(R.id.endInfo);
            holder.trainDate = (TextView) holder.endroseInfoContainer.findViewById(R.id.train_date);
            holder.trainNum = (TextView) holder.endroseInfoContainer.findViewById(R.id.train_num);
            convertView.setTag(holder);
        }
        ChinaRailwayTicket ticket = ticketList.get(position);
        // Reading the holder from the tag after the if works for both new and recycled rows.
        ViewHolder tag = (ViewHolder) convertView.getTag();
        tag.status.setImageResource(getImageResourceId(ticket.getTicket_status_code()));

        // Ticket type code 2 adds the 的儿童 suffix to the name, and setDrawable picks the child icon
        // for it.
        if (ticket.getTicket_type_code() == 2) {
            tag.name.setText(ticket.getPassenger_name() + "的儿童");
        } else {
            tag.name.setText(ticket.getPassenger_name());
        }
        // Only a return flag of exactly Y shows the refund button; null or any other value hides
        // it, which also clears it on recycled rows.
        if ("Y".equals(ticket.getReturn_flag())) {
            tag.refund.setVisibility(View.VISIBLE);
            // The listener receives the clicked view, so the position stored here is how it finds
            // which ticket to refund.
            tag.refund.setTag(position);
            tag.refund.setOnClickListener(listener);
        } else {
            tag.refund.setVisibility(View.GONE);
        }

        // The endorse block is shown for every ticket.
        tag.endroseInfoContainer.setVisibility(View.VISIBLE);
        tag.startInfo.setText(getStartOrEndInfo(ticket, 0));
        tag.endInfo.setText(getStartOrEndInfo(ticket, 1));
        // Takes the first ten characters of the departure date, so a shorter string throws.
        tag.trainDate.setText(ticket.getStart_train_date_page().substring(0, 10));
        tag.trainNum.setText(ticket.getStation_train_code());
        setDrawable(tag.name, ticket.getTicket_type_code());
        tag.price.setText("￥" + ticket.getStr_ticket_price_page());
        tag.seat.setText(ticket.getCoach_no() + "车" + ticket.getSeat_type_name() + ticket.getSeat_name());
        return convertView;
    }

    private static final class ViewHolder {
        ImageView status;
        TextView name;
        TextView price;
        TextView seat;
        TextView refund;
        RelativeLayout endroseInfoContainer;
        TextView startInfo;
        TextView endInfo;
        TextView trainDate;
        TextView trainNum;
    }

    public void setData(List<ChinaRailwayTicket> ticketList) {
        this.ticketList = ticketList;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private int getImageResourceId(final String status_code) {
        // Unknown codes and i keep this default paying image, which is why the i branch is empty.
        int resource_id = R.drawable.status_paying;
        if ("a".equals(status_code)) {
            resource_id = R.drawable.status_payed;
        } else if ("b".equals(status_code)) {
            resource_id = R.drawable.status_ticket_printed;
        } else if ("c".equals(status_code)) {
            resource_id = R.drawable.status_refund_ticket_sucess;
        } else if ("d".equals(status_code)) {
            resource_id = R.drawable.status_endorse_ticket;
        } else if ("e".equals(status_code)) {
            resource_id = R.drawable.status_ticket_endrosing;
        } else if ("f".equals(status_code)) {
            resource_id = R.drawable.status_ticket_endrosed;
        } else if ("i".equals(status_code)) {
            //支付中
        } else if ("j".equals(status_code)) {
            resource_id = R.drawable.status_ticket_endrose_paying;
        } else if ("m".equals(status_code)) {
            resource_id = R.drawable.status_ticket_outbound;
        }
        return resource_id;
    }


    private String getStartOrEndInfo(ChinaRailwayTicket ticket, int type) {
        StringBuilder builder = new StringBuilder();
        if (type == 0) {
            // Type 0 builds the departure text and any other type builds the arrival text.
            // substring(11, 16) keeps characters 11 to 15, so a value like yyyy-MM-dd HH:mm yields
            // HH:mm, and anything shorter than 16 characters throws.
            builder.append(ticket.getFrom_station_name())
                    .append("(").append(ticket.getStart_time().substring(11, 16)).append(")");
        } else {
            builder.append(ticket.getTo_station_name())
                    .append("(").append(ticket.getArrive_time().substring(11, 16)).append(")");
        }
        return builder.toString();
    }

    private void setDrawable(TextView tv, int type) {
        Drawable drawable;
        // Code 2 gets the child icon, while 1 and every other code get the adult icon, so the
        // drawable is never null before setBounds.
        switch (type) {
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ticket_adult);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ticket_child);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ticket_adult);
                break;
        }

        drawable.setBounds(0, 0, drawSize, drawSize);
        // Unlike in the passenger adapters, the icon goes on the left of the name.
        tv.setCompoundDrawables(drawable, null, null, null);
    }
}
