package com.mirazo.trainticket.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One seat class of a train: its name, price and tickets left; seatType is the 12306 seat code
 * used when ordering on the railway site.
 */
public class Seat implements Parcelable {
	private String name; // 座位名称
	private float price; // 票价
	private int leftCount; // 余票
	private String seatType; // 座位类型码
	private boolean selected; // 是否选中

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getLeftCount() {
		return leftCount;
	}

	public void setLeftCount(int leftCount) {
		this.leftCount = leftCount;
	}

	/**
	 * Same value as getLeftCount, under the name the ticket list uses.
	 */
	public int getRemainCount() {
		return leftCount;
	}

	public String getSeatType() {
		return seatType;
	}

	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Seat(Parcel) constructor exactly; one field out of place
		// misreads every field after it.
		dest.writeString(name);
		dest.writeFloat(price);
		dest.writeInt(leftCount);
		dest.writeString(seatType);
		// The boolean goes as one byte, 1 or 0; reading treats any non-zero byte as true.
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public Seat(Parcel source) {
		name = source.readString();
		price = source.readFloat();
		leftCount = source.readInt();
		seatType = source.readString();
		selected = source.readByte() != 0;
	}

	/**
	 * Leaves every field at its default: null name and type, zero price and count, not selected.
	 */
	public Seat() {
	}

	/**
	 * Parcelable requires this; a Seat passed through an Intent or Bundle is rebuilt here.
	 */
	public static final Parcelable.Creator<Seat> CREATOR = new Parcelable.Creator<Seat>() {
		@Override
		public Seat createFromParcel(Parcel source) {
			return new Seat(source);
		}

		@Override
		public Seat[] newArray(int size) {
			return new Seat[size];
		}
	};
}
