/*
 * A user's coupon as a Parcelable, so it can travel in an Intent extra, as SubmitOrderActivity
 * reads it under "coupons". writeToParcel and the Parcel constructor form a pair. They must handle
 * the fields in the same order and with the same types: a string, a float, an int, then three
 * strings. The no-argument constructor lets an empty instance be created, as Gson does when
 * filling CouponsHelp's list.
 */
package com.mirazo.trainticket.coupons.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coupon (红包) of the user, as the server lists it; status 1 means it can be used.
 */
public class Coupons implements Parcelable {
    private String id; // 优惠码
    private float price; // 面值
    private int status; // 1 可用
    private String typeDesc; // 名称
    private String statusDesc; // 状态说明
    private String endTime; // 有效期至

    public String getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor; a mismatch shifts every
        // later field.
        dest.writeString(id);
        dest.writeFloat(price);
        dest.writeInt(status);
        dest.writeString(typeDesc);
        dest.writeString(statusDesc);
        dest.writeString(endTime);
    }

    public Coupons(Parcel source) {
        id = source.readString();
        price = source.readFloat();
        status = source.readInt();
        typeDesc = source.readString();
        statusDesc = source.readString();
        endTime = source.readString();
    }

    /**
     * Leaves strings null, price 0 and status 0, so an instance is usable only after its fields
     * are filled.
     */
    public Coupons() {
    }

    /**
     * Android looks up this static CREATOR to rebuild Coupons from a Parcel; newArray serves typed
     * arrays.
     */
    public static final Creator<Coupons> CREATOR = new Creator<Coupons>() {
        @Override
        public Coupons createFromParcel(Parcel source) {
            return new Coupons(source);
        }

        @Override
        public Coupons[] newArray(int size) {
            return new Coupons[size];
        }
    };
}
