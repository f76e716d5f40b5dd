package com.mirazo.trainticket.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mirazo.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable train result row; writeToParcel and the Parcel constructor must read and write fields
 * in the same order.
 */
public class Ticket implements Parcelable {
	private String trainNo; // 列车号
	private String startStationCode; // 起始站
	private String startStationName;
	private String endStationCode; // 终点站
	private String endStationName;

	private String endDate;
	private String startTime; // 开车时间
	private String endTime;
	private long duration; // 历时

	private String buyTimeTip;
	private boolean seatAvailable = true;// 是否可以购票 true

	private boolean differentStation; // 是否有通过站点
	private boolean sameCity; // 是否是同一个城市

	private List<Seat> seats = new ArrayList<Seat>(); // 座位及票价
	private float minPrice; // 最低票价
	private String ticketRemark;
	private String ticketTag;
	private String ticketNote;
	private String ticketStatus;
	private String ticketExtra;

	public String getTrainNo() {
		return trainNo;
	}

	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

	public String getStartStationCode() {
		return startStationCode;
	}

	public void setStartStationCode(String startStationCode) {
		this.startStationCode = startStationCode;
	}

	public String getStartStationName() {
		return startStationName;
	}

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}

	public String getEndStationCode() {
		return endStationCode;
	}

	public void setEndStationCode(String endStationCode) {
		this.endStationCode = endStationCode;
	}

	public String getEndStationName() {
		return endStationName;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getBuyTimeTip() {
		return buyTimeTip;
	}

	public void setBuyTimeTip(String buyTimeTip) {
		this.buyTimeTip = buyTimeTip;
	}

	public boolean isSeatAvailable() {
		return seatAvailable;
	}

	public void setSeatAvailable(boolean seatAvailable) {
		this.seatAvailable = seatAvailable;
	}

	public boolean isDifferentStation() {
		// Recomputed on every call from the station codes, so the parcelled value is overwritten
		// the next time this is called. It is true when either code is null.
		differentStation = true;
		if (startStationCode != null && endStationCode != null) {
			if (startStationCode.equals(endStationCode))
				differentStation = false;
		}
		return differentStation;
	}

	public boolean isSameCity() {
		// False when either name is null; like isDifferentStation, it rewrites the stored field on
		// each call.
		sameCity = false;
		if (startStationName != null && endStationName != null) {
			if (startStationName.equals(endStationName))
				sameCity = true;
		}
		return sameCity;
	}

	public List<Seat> getSeats() {
		return seats;
	}

	public void setSeats(List<Seat> seats) {
		this.seats = seats;
	}

	/**
	 * An empty seat list gives 0 rather than Float.MAX_VALUE. Otherwise it returns the lowest seat
	 * price, e.g. prices 120.5 and 98 give 98.
	 */
	public float getMinPrice() {
		minPrice = Float.MAX_VALUE;
		int i = 0;
		if (CheckUtils.isEmpty(seats))
			minPrice = 0f;
		else {
			for (; i < seats.size(); i++) {
				if (minPrice > seats.get(i).getPrice())
					minPrice = seats.get(i).getPrice();
			}
		}
		return minPrice;
	}

	/**
	 * D 0，G 1，T 3，其他 2
	 * 
	 * @return 车次等级
	 */
	public int getSeatLevel() {
		int l = 2;
		// Only the first letter counts, so "G12" gives 1 and an empty or unknown number gives 2.
		if (!TextUtils.isEmpty(trainNo)) {
			if (trainNo.startsWith("G"))
				l = 1;
			else if (trainNo.startsWith("D"))
				l = 0;
			else if (trainNo.startsWith("T"))
				l = 3;
		}
		return l;
	}

	public String getTicketRemark() {
		return ticketRemark;
	}

	public void setTicketRemark(String ticketRemark) {
		this.ticketRemark = ticketRemark;
	}

	public String getTicketTag() {
		return ticketTag;
	}

	public void setTicketTag(String ticketTag) {
		this.ticketTag = ticketTag;
	}

	public String getTicketNote() {
		return ticketNote;
	}

	public void setTicketNote(String ticketNote) {
		this.ticketNote = ticketNote;
	}

	public String getTicketStatus() {
		return ticketStatus;
	}

	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public String getTicketExtra() {
		return ticketExtra;
	}

	public void setTicketExtra(String ticketExtra) {
		this.ticketExtra = ticketExtra;
	}

	// The names the railway-site order uses for the same values: endDate is the departure date,
	// trainNo the train code shown (e.g. "G12"), ticketNote/ticketStatus the from/to station
	// telecodes, endStationCode/endStationName the boarding and alighting station names,
	// ticketRemark the query's secretStr and ticketTag the train location code.
	public String getTrainDate() {
		return endDate;
	}

	public String getStationTrainCode() {
		return trainNo;
	}

	public String getFromStationTelecode() {
		return ticketNote;
	}

	public String getToStationTelecode() {
		return ticketStatus;
	}

	public String getFromStationName() {
		return endStationCode;
	}

	public String getToStationName() {
		return endStationName;
	}

	public String getSecretStr() {
		return ticketRemark;
	}

	public String getTrainLocation() {
		return ticketTag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int i = 0;
		dest.writeString(trainNo);
		dest.writeString(startStationCode);
		dest.writeString(startStationName);
		dest.writeString(endStationCode);
		dest.writeString(endStationName);
		dest.writeString(endDate);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeLong(duration);
		// Calls the computed getters, so the bytes reflect the current station fields, not the
		// stored flags.
		dest.writeByte((byte) (isDifferentStation() ? 1 : 0));
		dest.writeByte((byte) (isSameCity() ? 1 : 0));
		dest.writeInt(seats.size());
		for (; i < seats.size(); i++) {
			dest.writeParcelable(seats.get(i), flags);
		}
		// Writes the cached field, which holds the last getMinPrice result and stays 0 if that
		// method was never called.
		dest.writeFloat(minPrice);
		dest.writeString(ticketRemark);
		dest.writeString(ticketTag);
		dest.writeString(ticketNote);
		dest.writeString(ticketStatus);
		dest.writeString(ticketExtra);
		dest.writeString(buyTimeTip);
		dest.writeByte((byte) (seatAvailable ? 1 : 0));
	}

	public static final Parcelable.Creator<Ticket> CREATOR = new TicketCreator();

	public Ticket(Parcel source) {
		int i = 0;
		trainNo = source.readString();
		startStationCode = source.readString();
		startStationName = source.readString();
		endStationCode = source.readString();
		endStationName = source.readString();
		endDate = source.readString();
		startTime = source.readString();
		endTime = source.readString();
		duration = source.readLong();
		differentStation = source.readByte() != 0;
		sameCity = source.readByte() != 0;
		// The count written before the seats tells how many parcelables to read back.
		int len = source.readInt();
		seats = new ArrayList<Seat>();
		for (; i < len; i++) {
			Seat seat = source.readParcelable(Seat.class.getClassLoader());
			seats.add(seat);
		}
		minPrice = source.readFloat();
		ticketRemark = source.readString();
		ticketTag = source.readString();
		ticketNote = source.readString();
		ticketStatus = source.readString();
		ticketExtra = source.readString();
		buyTimeTip = source.readString();
		seatAvailable = source.readByte() != 0;
	}

	public Ticket() {
	}

}
