/*
 * Binds a list of 12306 orders to rows of the order_item layout, one row per order, and sums up
 * each order by its first ticket. getView fills a new or recycled row through a ViewHolder kept in
 * the view tag. It sets the train code's background level through getTrainType and prints the
 * price worked out by countOrderPrice. setData swaps in a whole new list and asks the list view to
 * redraw, and getData returns the same list object the adapter reads from. getImageResourceId maps
 * ticket status codes to order-status drawables.
 */
package com.mirazo.trainticket.help12306.adapter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;

import java.math.BigDecimal;
import java.util.List;

/**
 * 12306 订单列表适配器
 */
public class ChinaRailwayOrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after the
     * next notifyDataSetChanged.
     */
    private List<ChinaRailwayOrder> orderList;

    public ChinaRailwayOrderListAdapter(Context context, List<ChinaRailwayOrder> orderList) {
        inflater = LayoutInflater.from(context);
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public ChinaRailwayOrder getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_item, parent, false);
            holder.trainNumber = (TextView) convertView.findViewById(R.id.id_train_number);
            holder.startTime = (TextView) convertView.findViewById(R.id.id_train_date);
            holder.startPoint = (TextView) convertView.findViewById(R.id.id_train_origin);
            holder.endPoint = (TextView) convertView.findViewById(R.id.id_train_destination);
            holder.passenges = (TextView) convertView.findViewById(R.id.id_passenger_name);
            holder.status = (ImageView) convertView.findViewById(R.id.id_order_status);
            // The status image is hidden once, when the row is created, and binding never shows it
            // again, so recycled rows also stay without it.
            holder.status.setVisibility(View.GONE);
            holder.id = (TextView) convertView.findViewById(R.id.id_order_id);
            holder.price = (TextView) convertView.findViewById(R.id.id_order_price);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row is built from the order's first ticket, so an order with an empty ticket list
        // throws here.
        ChinaRailwayTicket ticket = orderList.get(position).getTicketList().get(0);
        holder.trainNumber.setText(ticket.getStation_train_code());
        // The train code's background must be a LevelListDrawable, and its level picks the picture
        // for the train type; for example, code G1 gives level 1.
        LevelListDrawable drawable = (LevelListDrawable) holder.trainNumber.getBackground();
        drawable.setLevel(getTrainType(ticket.getStation_train_code()));

        // Keeps only the first ten characters of the train date, so a shorter date string throws.
        holder.startTime.setText(ticket.getTrain_date().substring(0, 10) + " " + ticket.getStart_time_page() + " 出发");
        holder.startPoint.setText(ticket.getFrom_station_name());
        holder.endPoint.setText(ticket.getTo_station_name());
        // With several tickets, only the first passenger is named, followed by an ellipsis.
        if (orderList.get(position).getTicketList().size() > 1) {
            holder.passenges.setText(ticket.getPassenger_name() + "...");
        } else {
            holder.passenges.setText(ticket.getPassenger_name());
        }

        holder.id.setText("订单号：" + ticket.getSequence_no());
        // Html.fromHtml draws the price in red; the value is what is left after countOrderPrice
        // subtracts.
        holder.price.setText(Html.fromHtml("价格：<font color=\"#fb3536\">￥" + countOrderPrice(position) + "</font>"));
        return convertView;
    }

    public List<ChinaRailwayOrder> getData() {
        return orderList;
    }

    /**
     * Starts from the order total and takes off each ticket whose status code is "d" or "e". For
     * example, a total of 300.5 with one "d" ticket at 100.5 shows 200.0. Both strings are parsed
     * as decimals, so a null or non-numeric value throws.
     */
    private BigDecimal countOrderPrice(int position) {
        BigDecimal price = new BigDecimal(orderList.get(position).getTicket_total_price_page());
        for (ChinaRailwayTicket ticket : orderList.get(position).getTicketList()) {
            if ("d".equals(ticket.getTicket_status_code()) || "e".equals(ticket.getTicket_status_code())) {
                price = price.subtract(new BigDecimal(ticket.getStr_ticket_price_page()));
            }
        }
        return price;
    }

    private static final class ViewHolder {
        public TextView trainNumber;
        public TextView startPoint;
        public TextView endPoint;
        public TextView startTime;
        public TextView passenges;
        public ImageView status;
        public TextView id;
        public TextView price;
    }

    //数据的更新
    public void setData(List<ChinaRailwayOrder> orderList) {
        this.orderList = orderList;
        // After the list is replaced, this makes the list view call getCount and getView again
        // with the new data.
        this.notifyDataSetChanged();
    }

    //设置不同车次的背景图片
    public int getTrainType(final String code) {
        // Level 2 is the fallback for an empty or null code and for any prefix other than G, D or
        // T; for example, D301 gives 0 and K12 gives 2.
        int order = 2;
        if (!TextUtils.isEmpty(code)) {
            if (code.startsWith("G")) {
                order = 1;
            } else if (code.startsWith("D")) {
                order = 0;
            } else if (code.startsWith("T")) {
                order = 3;
            }
        }
        return order;
    }

    public int getImageResourceId(final String status_code) {
        // Starts at the buy-success drawable, so any code other than a, b, c, d, e, f, i or j gets
        // the same image as a.
        int resource_id = R.drawable.order_status_buy_sucess;
        if ("a".equals(status_code)) {
            resource_id = R.drawable.order_status_buy_sucess;
        } else if ("b".equals(status_code)) {
            resource_id = R.drawable.order_status_ticket_printed;
        } else if ("c".equals(status_code)) {
            resource_id = R.drawable.order_status_refund_ticket_sucess;
        } else if ("d".equals(status_code)) {
            resource_id = R.drawable.order_status_endorse_ticket;
        } else if ("e".equals(status_code)) {
            resource_id = R.drawable.order_status_ticket_endrosing;
        } else if ("f".equals(status_code)) {
            resource_id = R.drawable.order_status_ticket_endrosed;
        } else if ("i".equals(status_code)) {
            resource_id = R.drawable.order_status_paying;
        } else if ("j".equals(status_code)) {
            resource_id = R.drawable.order_status_ticket_endrose_paying;
        }
        return resource_id;
    }
}
