/*
 * Carries one ticket row of an order as flat fields and can cross Activity or process boundaries
 * through Android's Parcel. The Parcel constructor and writeToParcel move the same thirty-two
 * fields in the same sequence: thirty-one strings and one int, ticket_type_code, in twenty-third
 * place. CREATOR rebuilds instances from that stream, while the no-argument constructor plus the
 * setters is the other way to fill one.
 */
package com.mirazo.trainticket.help12306.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 12306订单里的一张车票，由 ChinaRailwayBiz.EncapsulatOrderTask 从订单列表的 tickets 里逐项填写
 */
public class ChinaRailwayTicket implements Parcelable {
	/**
	 * Every field is plain data with no checks; a null string survives parceling because
	 * Parcel.writeString and readString carry null through.
	 */
	private String sequence_no;
	private String order_date;
	private String ticket_price_all;
	private String start_train_date_page;
	private String start_time_page;
	private String arrive_time_page;
	private String train_code_page;
	private String ticket_total_price_page;
	private String station_train_code;
	private String from_station_telecode;
	private String from_station_name;
	private String start_time;
	private String to_station_telecode;
	private String to_station_name;
	private String arrive_time;
	private String passenger_name;
	private String passenger_id_type_code;
	private String passenger_id_type_name;
	private String passenger_id_no;
	private String seat_name;
	private String seat_type_name;
	private String pay_limit_time;
	/**
	 * The only numeric field, parceled with writeInt and readInt, so an unset value is 0 rather
	 * than null.
	 */
	private int ticket_type_code;
	private String str_ticket_price_page;
	private String return_flag;
	private String batch_no;
	private String coach_name;
	private String coach_no;
	private String seat_no;
	private String train_date;
	private String ticket_status_code;
	private String resign_flag;

	/**
	 * Used when filling a ticket field by field through the setters; every string starts null and
	 * ticket_type_code starts at 0.
	 */
	public ChinaRailwayTicket() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. A Parcel holds no field names,
	 * so one swapped or skipped line shifts every later value into the wrong field, or reads an
	 * int where a string was written.
	 */
	protected ChinaRailwayTicket(Parcel in) {
		sequence_no = in.readString();
		order_date = in.readString();
		ticket_price_all = in.readString();
		start_train_date_page = in.readString();
		start_time_page = in.readString();
		arrive_time_page = in.readString();
		train_code_page = in.readString();
		ticket_total_price_page = in.readString();
		station_train_code = in.readString();
		from_station_telecode = in.readString();
		from_station_name = in.readString();
		start_time = in.readString();
		to_station_telecode = in.readString();
		to_station_name = in.readString();
		arrive_time = in.readString();
		passenger_name = in.readString();
		passenger_id_type_code = in.readString();
		passenger_id_type_name = in.readString();
		passenger_id_no = in.readString();
		seat_name = in.readString();
		seat_type_name = in.readString();
		pay_limit_time = in.readString();
		// Must stay an int read at this position to match dest.writeInt in writeToParcel.
		ticket_type_code = in.readInt();
		str_ticket_price_page = in.readString();
		return_flag = in.readString();
		batch_no = in.readString();
		coach_name = in.readString();
		coach_no = in.readString();
		seat_no = in.readString();
		train_date = in.readString();
		ticket_status_code = in.readString();
		resign_flag = in.readString();
	}

	/**
	 * Parcelable requires this field under the name CREATOR; Android looks it up when unparceling
	 * single objects and arrays.
	 */
	public static final Creator<ChinaRailwayTicket> CREATOR = new Creator<ChinaRailwayTicket>() {
		@Override
		public ChinaRailwayTicket createFromParcel(Parcel in) {
			return new ChinaRailwayTicket(in);
		}

		@Override
		public ChinaRailwayTicket[] newArray(int size) {
			// Only allocates the array; its slots stay null until filled.
			return new ChinaRailwayTicket[size];
		}
	};

	/**
	 * Zero because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the sequence the Parcel constructor reads, so any new field must be added at the
	 * same place in both methods. flags is not used since no field is itself Parcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sequence_no);
		dest.writeString(order_date);
		dest.writeString(ticket_price_all);
		dest.writeString(start_train_date_page);
		dest.writeString(start_time_page);
		dest.writeString(arrive_time_page);
		dest.writeString(train_code_page);
		dest.writeString(ticket_total_price_page);
		dest.writeString(station_train_code);
		dest.writeString(from_station_telecode);
		dest.writeString(from_station_name);
		dest.writeString(start_time);
		dest.writeString(to_station_telecode);
		dest.writeString(to_station_name);
		dest.writeString(arrive_time);
		dest.writeString(passenger_name);
		dest.writeString(passenger_id_type_code);
		dest.writeString(passenger_id_type_name);
		dest.writeString(passenger_id_no);
		dest.writeString(seat_name);
		dest.writeString(seat_type_name);
		dest.writeString(pay_limit_time);
		// Int slot matching in.readInt() in the constructor; changing the type here means changing
		// it there too.
		dest.writeInt(ticket_type_code);
		dest.writeString(str_ticket_price_page);
		dest.writeString(return_flag);
		dest.writeString(batch_no);
		dest.writeString(coach_name);
		dest.writeString(coach_no);
		dest.writeString(seat_no);
		dest.writeString(train_date);
		dest.writeString(ticket_status_code);
		dest.writeString(resign_flag);
	}

	/**
	 * The accessors below neither copy nor check values, and some fields have setters only.
	 */
	public String getSequence_no() {
		return sequence_no;
	}

	public void setSequence_no(String sequence_no) {
		this.sequence_no = sequence_no;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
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

	public void setArrive_time_page(String arrive_time_page) {
		this.arrive_time_page = arrive_time_page;
	}

	public void setTrain_code_page(String train_code_page) {
		this.train_code_page = train_code_page;
	}

	public void setTicket_total_price_page(String ticket_total_price_page) {
		this.ticket_total_price_page = ticket_total_price_page;
	}

	public String getStation_train_code() {
		return station_train_code;
	}

	public void setStation_train_code(String station_train_code) {
		this.station_train_code = station_train_code;
	}

	public String getFrom_station_telecode() {
		return from_station_telecode;
	}

	public void setFrom_station_telecode(String from_station_telecode) {
		this.from_station_telecode = from_station_telecode;
	}

	public String getFrom_station_name() {
		return from_station_name;
	}

	public void setFrom_station_name(String from_station_name) {
		this.from_station_name = from_station_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTo_station_telecode() {
		return to_station_telecode;
	}

	public void setTo_station_telecode(String to_station_telecode) {
		this.to_station_telecode = to_station_telecode;
	}

	public String getTo_station_name() {
		return to_station_name;
	}

	public void setTo_station_name(String to_station_name) {
		this.to_station_name = to_station_name;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getPassenger_name() {
		return passenger_name;
	}

	public void setPassenger_name(String passenger_name) {
		this.passenger_name = passenger_name;
	}

	public String getPassenger_id_type_code() {
		return passenger_id_type_code;
	}

	public void setPassenger_id_type_code(String passenger_id_type_code) {
		this.passenger_id_type_code = passenger_id_type_code;
	}

	public String getPassenger_id_type_name() {
		return passenger_id_type_name;
	}

	public void setPassenger_id_type_name(String passenger_id_type_name) {
		this.passenger_id_type_name = passenger_id_type_name;
	}

	public String getPassenger_id_no() {
		return passenger_id_no;
	}

	public void setPassenger_id_no(String passenger_id_no) {
		this.passenger_id_no = passenger_id_no;
	}

	public String getSeat_name() {
		return seat_name;
	}

	public void setSeat_name(String seat_name) {
		this.seat_name = seat_name;
	}

	public String getSeat_type_name() {
		return seat_type_name;
	}

	public void setSeat_type_name(String seat_type_name) {
		this.seat_type_name = seat_type_name;
	}

	public String getPay_limit_time() {
		return pay_limit_time;
	}

	public void setPay_limit_time(String pay_limit_time) {
		this.pay_limit_time = pay_limit_time;
	}

	/**
	 * Returns 0 both for a ticket never given a type code and for one parceled with 0.
	 */
	public int getTicket_type_code() {
		return ticket_type_code;
	}

	public void setTicket_type_code(int ticket_type_code) {
		this.ticket_type_code = ticket_type_code;
	}

	public String getStr_ticket_price_page() {
		return str_ticket_price_page;
	}

	public void setStr_ticket_price_page(String str_ticket_price_page) {
		this.str_ticket_price_page = str_ticket_price_page;
	}

	public String getReturn_flag() {
		return return_flag;
	}

	public void setReturn_flag(String return_flag) {
		this.return_flag = return_flag;
	}

	public String getBatch_no() {
		return batch_no;
	}

	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}

	public String getCoach_name() {
		return coach_name;
	}

	public void setCoach_name(String coach_name) {
		this.coach_name = coach_name;
	}

	public String getCoach_no() {
		return coach_no;
	}

	public void setCoach_no(String coach_no) {
		this.coach_no = coach_no;
	}

	public String getSeat_no() {
		return seat_no;
	}

	public void setSeat_no(String seat_no) {
		this.seat_no = seat_no;
	}

	public String getTrain_date() {
		return train_date;
	}

	public void setTrain_date(String train_date) {
		this.train_date = train_date;
	}

	public String getTicket_status_code() {
		return ticket_status_code;
	}

	public void setTicket_status_code(String ticket_status_code) {
		this.ticket_status_code = ticket_status_code;
	}

	public String getResign_flag() {
		return resign_flag;
	}

	public void setResign_flag(String resign_flag) {
		this.resign_flag = resign_flag;
	}
}
