/*
 * A train-ticket search result passed between Android components as a Parcelable. It holds the
 * train and station names, times, seats with prices, and further string fields that are only
 * stored and handed on. isDifferentStation, isSameCity and getMinPrice compute their result on
 * each call and overwrite their fields with it. getSeatLevel maps the train number's first letter
 * to a level. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order; TicketCreator uses that constructor to rebuild a Ticket.
 */
package com.mirazo.trainticket.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mirazo.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class Ticket implements Parcelable {
	private String trainNo; // 列车号
	private String trainStartStation; // 起始站
	private String trainEndStation; // 终点站
	private String fromStationName; // 出发站
	private String toStationName; // 到达站

	private String trainDate;
	private String startTime; // 开车时间
	private String endTime;
	private long duration; // 历时

	private String buyTimeTip;
	/**
	 * Defaults to true, so a ticket built with setters shows its seats unless told otherwise.
	 */
	private boolean seatAvailable = true;// 是否可以购票 true

	private boolean differentStation; // 是否有通过站点
	private boolean sameCity; // 是否是同一个城市

	/**
	 * Starts as an empty list so getSeats, getMinPrice and writeToParcel work before setSeats is
	 * called.
	 */
	private List<Seat> seats = new ArrayList<Seat>(); // 座位及票价
	/**
	 * Set by each getMinPrice call; the field alone keeps the last computed value.
	 */
	private float minPrice; // 最低票价
	private String secretStr;
	private String trainLocation;
	private String fromStationTelecode;
	private String toStationTelecode;
	private String ticketExtra;

	public String getTrainNo() {
		return trainNo;
	}

	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

	public String getTrainStartStation() {
		return trainStartStation;
	}

	public void setTrainStartStation(String trainStartStation) {
		this.trainStartStation = trainStartStation;
	}

	public String getTrainEndStation() {
		return trainEndStation;
	}

	public void setTrainEndStation(String trainEndStation) {
		this.trainEndStation = trainEndStation;
	}

	public String getFromStationName() {
		return fromStationName;
	}

	public void setFromStationName(String fromStationName) {
		this.fromStationName = fromStationName;
	}

	public String getToStationName() {
		return toStationName;
	}

	public void setToStationName(String toStationName) {
		this.toStationName = toStationName;
	}

	public String getTrainDate() {
		return trainDate;
	}

	public void setTrainDate(String trainDate) {
		this.trainDate = trainDate;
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
		// Recomputed on every call from the station names, so the parcelled value is overwritten
		// the next time this is called. It is true when either name is null.
		differentStation = true;
		if (trainStartStation != null && fromStationName != null) {
			if (trainStartStation.equals(fromStationName))
				differentStation = false;
		}
		return differentStation;
	}

	/**
	 * True only when both names are present and equal; like isDifferentStation, it overwrites the
	 * field on each call.
	 */
	public boolean isSameCity() {
		sameCity = false;
		if (trainEndStation != null && toStationName != null) {
			if (trainEndStation.equals(toStationName))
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

	public float getMinPrice() {
		// Starts at Float.MAX_VALUE so the first seat's price always replaces it. For example,
		// prices 553.5 and 933 give 553.5, and an empty seat list gives 0.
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
		// Any other or missing train number stays at 2, e.g. "K101", empty or null; only the first
		// letter is checked.
		int l = 2;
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

	public String getSecretStr() {
		return secretStr;
	}

	public void setSecretStr(String secretStr) {
		this.secretStr = secretStr;
	}

	public String getTrainLocation() {
		return trainLocation;
	}

	public void setTrainLocation(String trainLocation) {
		this.trainLocation = trainLocation;
	}

	public String getFromStationTelecode() {
		return fromStationTelecode;
	}

	public void setFromStationTelecode(String fromStationTelecode) {
		this.fromStationTelecode = fromStationTelecode;
	}

	public String getToStationTelecode() {
		return toStationTelecode;
	}

	public void setToStationTelecode(String toStationTelecode) {
		this.toStationTelecode = toStationTelecode;
	}

	public String getTicketExtra() {
		return ticketExtra;
	}

	public void setTicketExtra(String ticketExtra) {
		this.ticketExtra = ticketExtra;
	}

	// The name the railway-site order uses for trainNo, the train code shown (e.g. "G12").
	public String getStationTrainCode() {
		return trainNo;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order below is the read order of Ticket(Parcel); both must change together.
		int i = 0;
		dest.writeString(trainNo);
		dest.writeString(trainStartStation);
		dest.writeString(trainEndStation);
		dest.writeString(fromStationName);
		dest.writeString(toStationName);
		dest.writeString(trainDate);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeLong(duration);
		// Written through the getters, so the parcel holds values recomputed from the station
		// names at write time.
		dest.writeByte((byte) (isDifferentStation() ? 1 : 0));
		dest.writeByte((byte) (isSameCity() ? 1 : 0));
		// The count precedes the seats so the reader knows how many to read.
		dest.writeInt(seats.size());
		for (; i < seats.size(); i++) {
			dest.writeParcelable(seats.get(i), flags);
		}
		// Writes the field as it stands: the result of the last getMinPrice call, or 0 if it was
		// never called on this object.
		dest.writeFloat(minPrice);
		dest.writeString(secretStr);
		dest.writeString(trainLocation);
		dest.writeString(fromStationTelecode);
		dest.writeString(toStationTelecode);
		dest.writeString(ticketExtra);
		dest.writeString(buyTimeTip);
		// Booleans travel as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (seatAvailable ? 1 : 0));
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild tickets from a parcel.
	 */
	public static final Parcelable.Creator<Ticket> CREATOR = new TicketCreator();

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
	 * later field.
	 */
	public Ticket(Parcel source) {
		int i = 0;
		trainNo = source.readString();
		trainStartStation = source.readString();
		trainEndStation = source.readString();
		fromStationName = source.readString();
		toStationName = source.readString();
		trainDate = source.readString();
		startTime = source.readString();
		endTime = source.readString();
		duration = source.readLong();
		differentStation = source.readByte() != 0;
		sameCity = source.readByte() != 0;
		int len = source.readInt();
		seats = new ArrayList<Seat>();
		for (; i < len; i++) {
			// Seat's class loader is passed so the parcelled Seat class can be resolved when
			// reading.
			Seat seat = source.readParcelable(Seat.class.getClassLoader());
			seats.add(seat);
		}
		minPrice = source.readFloat();
		secretStr = source.readString();
		trainLocation = source.readString();
		fromStationTelecode = source.readString();
		toStationTelecode = source.readString();
		ticketExtra = source.readString();
		buyTimeTip = source.readString();
		seatAvailable = source.readByte() != 0;
	}

	/**
	 * Used when building a ticket through setters; seats starts empty and seatAvailable true.
	 */
	public Ticket() {
	}

}
