/*
 * Holds one order's fields, mostly display strings, plus its ticket list, and passes them between
 * Android components through Parcelable. The Parcel constructor and writeToParcel handle the same
 * fields in the same order, because Parcel data is read back by position. getEndrosePrice goes
 * through the ticket list and, using each ticket's status code and the order's pay flag, works out
 * a price difference or returns a marker value.
 */
package com.mirazo.trainticket.help12306.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChinaRailwayOrder implements Parcelable {

    private String sequence_no;
    private String order_date;
    private String ticket_price_all;
    private String start_train_date_page;
    private String start_time_page;
    private String arrive_time_page;
    private String train_code_page;
    private String ticket_total_price_page;
    private String from_station_name_page;
    private String to_station_name_page;
    private List<ChinaRailwayTicket> ticketList;
    private String pay_flag;
    private String pay_resign_flag;
    /**
     * Defaults to true for orders built with the no-argument constructor; the Parcel constructor
     * always overwrites it with the stored byte.
     */
    private boolean isFinished = true;

    public ChinaRailwayOrder() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * adding or moving a field in only one of the two methods makes every later read land in the
     * wrong field.
     */
    protected ChinaRailwayOrder(Parcel in) {
        sequence_no = in.readString();
        order_date = in.readString();
        ticket_price_all = in.readString();
        start_train_date_page = in.readString();
        start_time_page = in.readString();
        arrive_time_page = in.readString();
        train_code_page = in.readString();
        ticket_total_price_page = in.readString();
        from_station_name_page = in.readString();
        to_station_name_page = in.readString();
        // Pairs with writeTypedList; each element is rebuilt through ChinaRailwayTicket.CREATOR,
        // so that class must also keep its own read and write order in step.
        ticketList = in.createTypedArrayList(ChinaRailwayTicket.CREATOR);
        pay_flag = in.readString();
        pay_resign_flag = in.readString();
        // The boolean is stored as a single byte, and any nonzero value reads back as true,
        // matching the 1 or 0 written below.
        isFinished = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild orders from a Parcel;
     * newArray lets the framework create typed arrays of this class.
     */
    public static final Creator<ChinaRailwayOrder> CREATOR = new Creator<ChinaRailwayOrder>() {
        @Override
        public ChinaRailwayOrder createFromParcel(Parcel in) {
            return new ChinaRailwayOrder(in);
        }

        @Override
        public ChinaRailwayOrder[] newArray(int size) {
            return new ChinaRailwayOrder[size];
        }
    };

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getTicket_price_all() {
        return ticket_price_all;
    }

    public void setTicket_price_all(String ticket_price_all) {
        this.ticket_price_all = ticket_price_all;
    }

    public String getStart_train_date_page() {
        return start_train_date_page;
    }

    public void setStart_train_date_page(String start_train_date_page) {
        this.start_train_date_page = start_train_date_page;
    }

    public String getStart_time_page() {
        return start_time_page;
    }

    public void setStart_time_page(String start_time_page) {
        this.start_time_page = start_time_page;
    }

    public String getArrive_time_page() {
        return arrive_time_page;
    }

    public void setArrive_time_page(String arrive_time_page) {
        this.arrive_time_page = arrive_time_page;
    }

    public String getTrain_code_page() {
        return train_code_page;
    }

    public void setTrain_code_page(String train_code_page) {
        this.train_code_page = train_code_page;
    }

    public String getTicket_total_price_page() {
        return ticket_total_price_page;
    }

    public void setTicket_total_price_page(String ticket_total_price_page) {
        this.ticket_total_price_page = ticket_total_price_page;
    }

    public List<ChinaRailwayTicket> getTicketList() {
        return ticketList;
    }

    public void setTicketList(List<ChinaRailwayTicket> ticketList) {
        this.ticketList = ticketList;
    }

    public String getTo_station_name_page() {
        return to_station_name_page;
    }

    public void setTo_station_name_page(String to_station_name_page) {
        this.to_station_name_page = to_station_name_page;
    }

    public String getFrom_station_name_page() {
        return from_station_name_page;
    }

    public void setFrom_station_name_page(String from_station_name_page) {
        this.from_station_name_page = from_station_name_page;
    }

    public String getPay_flag() {
        return pay_flag;
    }

    public void setPay_flag(String pay_flag) {
        this.pay_flag = pay_flag;
    }

    public String getPay_resign_flag() {
        return pay_resign_flag;
    }

    public void setPay_resign_flag(String pay_resign_flag) {
        this.pay_resign_flag = pay_resign_flag;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean finished) {
        isFinished = finished;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written contents hold no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the reads in the Parcel constructor.
        dest.writeString(sequence_no);
        dest.writeString(order_date);
        dest.writeString(ticket_price_all);
        dest.writeString(start_train_date_page);
        dest.writeString(start_time_page);
        dest.writeString(arrive_time_page);
        dest.writeString(train_code_page);
        dest.writeString(ticket_total_price_page);
        dest.writeString(from_station_name_page);
        dest.writeString(to_station_name_page);
        dest.writeTypedList(ticketList);
        dest.writeString(pay_flag);
        dest.writeString(pay_resign_flag);
        dest.writeByte((byte) (isFinished ? 1 : 0));
    }

    /**
     * Difference between the "j" and "e" ticket prices, or -100000 when there
     * are no "e" tickets or the order is already paid.
     */
    public float getEndrosePrice() {
        // Adds up ticket prices by status code: "j" tickets go into endorsed and "e" tickets into
        // original, and tickets with any other code are skipped. For example, a "j" ticket at
        // 150.5 and an "e" ticket at 120 with a pay flag of "N" give 30.5, while the same tickets
        // with a pay flag of "Y" give -100000.
        float endorsed = 0f;
        float original = 0f;
        // A null ticket list throws NullPointerException here. Each matched price string goes to
        // Float.parseFloat, so a null price throws NullPointerException and non-numeric text
        // throws NumberFormatException.
        for (ChinaRailwayTicket ticket : getTicketList()) {
            if ("j".equals(ticket.getTicket_status_code())) {
                endorsed += Float.parseFloat(ticket.getStr_ticket_price_page());
            } else if ("e".equals(ticket.getTicket_status_code())) {
                original += Float.parseFloat(ticket.getStr_ticket_price_page());
            }
        }
        // The test uses the summed "e" total, so "e" tickets whose prices add up to 0 also return
        // -100000. The result is negative whenever the "j" total is below the "e" total.
        return original != 0f && !"Y".equals(getPay_flag()) ? endorsed - original : -100000f;
    }
}
