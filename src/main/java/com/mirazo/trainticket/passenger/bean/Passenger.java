/*
 * Holds one passenger record, filled either by Gson from the JSON keys named in @SerializedName or
 * through setters, and passed between Android components as a Parcelable. Several alias getters
 * and setters read or write the same backing fields as the plain accessors, so writing through one
 * name changes what the other returns. getTypeName folds every type other than 成人 and 儿童 into 成人
 * and stores that result back. Equality depends on id alone.
 */
package com.mirazo.trainticket.passenger.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class Passenger
 * 保存乘客信息;
 */
public class Passenger implements Parcelable {
    /**
     * Display names paired with numeric codes 0 to 4. Only names 0 and 1 survive getTypeName,
     * which replaces any other name with name 0.
     */
    public static final String PASSENGER_TYPE_NAME_0 = "成人";
    public static final int PASSENGER_TYPE_CODE_0 = 0;
    public static final String PASSENGER_TYPE_NAME_1 = "儿童";
    public static final int PASSENGER_TYPE_CODE_1 = 1;
    public static final String PASSENGER_TYPE_NAME_2 = "军人";
    public static final int PASSENGER_TYPE_CODE_2 = 2;

    public static final String PASSENGER_TYPE_NAME_3 = "残疾人";
    public static final int PASSENGER_TYPE_CODE_3 = 3;
    public static final String PASSENGER_TYPE_NAME_4 = "未成年人";
    public static final int PASSENGER_TYPE_CODE_4 = 4;


    @SerializedName("code")
    private String id; // 用户id
    private String uid; // 所属用户id

    @SerializedName("passenger_name")
    private String name; // 用户姓名
    @SerializedName("passenger_id_type_name")
    private String identifyTypeName; // 证件类型
    @SerializedName("passenger_id_no")
    private String identifyNo; // 证件号码
    @SerializedName("passenger_type_name")
    private String typeName; // 乘客类型，成人或儿童
    private String mobile; // 乘客手机号
    private String address; // 乘客地址
    private String birthday; // 乘客出生日期
    private int delFlag; // 删除标记

    private boolean selected; // 是否选中

    private String remark; // 乘客备注信息

    /**
     * getTicketPrice returns this same float, so the value stored as discount is also the ticket
     * price.
     */
    private float discount;

    /**
     * getSeatName returns this field.
     */
    private String note; // 该乘客的其他信息

    @SerializedName("passenger_id_type_code")
    private String identifyTypeCode; // 证件类型码表

    /**
     * Kept as a string and also returned by getCheckStatus.
     */
    @SerializedName("total_times")
    private String totalTimes;
    private String extra; // 保留字段

    public Passenger() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifyTypeName() {
        return identifyTypeName;
    }

    public void setIdentifyTypeName(String identifyTypeName) {
        this.identifyTypeName = identifyTypeName;
    }

    public String getIdentifyNo() {
        return identifyNo;
    }

    public void setIdentifyNo(String identifyNo) {
        this.identifyNo = identifyNo;
    }

    public String getTypeName() {
        // Null or any name other than 成人 and 儿童 is replaced by 成人 and written back to the field.
        // For example, a passenger read in as 军人 returns 成人 here, and from then on
        // getPassengerType and writeToParcel also see 成人.
        if (!PASSENGER_TYPE_NAME_0.equals(typeName) && !PASSENGER_TYPE_NAME_1.equals(typeName)) {
            typeName = PASSENGER_TYPE_NAME_0;
        }
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIdentifyTypeCode() {
        return identifyTypeCode;
    }

    public void setIdentifyTypeCode(String identifyTypeCode) {
        this.identifyTypeCode = identifyTypeCode;
    }

    public String getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(String totalTimes) {
        this.totalTimes = totalTimes;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    // The names the adapters, the order screens and the railway-site order use for the fields
    // above. The type getters give the raw typeName (getTypeName turns unknown types into 成人).
    public String getPassengerType() {
        return typeName;
    }

    /**
     * Each alias setter writes the same field as its plain counterpart. For example, setIdNumber
     * and setIdentifyNo both replace identifyNo.
     */
    public void setPassengerType(String passengerType) {
        this.typeName = passengerType;
    }

    public String getIdNumber() {
        return identifyNo;
    }

    public void setIdNumber(String idNumber) {
        this.identifyNo = idNumber;
    }

    public String getIdType() {
        return identifyTypeName;
    }

    public void setIdType(String idType) {
        this.identifyTypeName = idType;
    }

    /**
     * Id of the adult a child ticket was added under, kept in remark.
     */
    public String getParentId() {
        return remark;
    }

    /**
     * Overwrites remark, so getRemark and getParentId always return the same value.
     */
    public void setParentId(String parentId) {
        this.remark = parentId;
    }

    /**
     * Returns the same id that equals compares.
     */
    public String getLocalId() {
        return id;
    }

    public String getCheckStatus() {
        return totalTimes;
    }

    public String getTicketType() {
        return typeName;
    }

    public float getTicketPrice() {
        return discount;
    }

    public String getSeatName() {
        return note;
    }

    public String getPassengerName() {
        return name;
    }

    public String getPassengerIdTypeCode() {
        return identifyTypeCode;
    }

    public String getPassengerIdNo() {
        return identifyNo;
    }

    public String getPassengerTypeName() {
        return typeName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method without the other shifts every later read onto the wrong field.
     */
    public Passenger(Parcel source) {
        this.id = source.readString();
        this.uid = source.readString();
        this.name = source.readString();
        this.identifyTypeName = source.readString();
        this.identifyNo = source.readString();
        this.typeName = source.readString();
        this.mobile = source.readString();
        this.address = source.readString();
        this.birthday = source.readString();
        this.delFlag = source.readInt();
        // Any non-zero byte counts as selected. writeToParcel writes 1 or 0.
        this.selected = source.readByte() != 0;
        this.remark = source.readString();
        this.discount = source.readFloat();
        this.note = source.readString();
        this.identifyTypeCode = source.readString();
        this.totalTimes = source.readString();
        this.extra = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(identifyTypeName);
        dest.writeString(identifyNo);
        dest.writeString(typeName);
        dest.writeString(mobile);
        dest.writeString(address);
        dest.writeString(birthday);
        dest.writeInt(delFlag);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(remark);
        dest.writeFloat(discount);
        dest.writeString(note);
        dest.writeString(identifyTypeCode);
        dest.writeString(totalTimes);
        dest.writeString(extra);
    }

    /**
     * Android calls CREATOR to rebuild a passenger, or an array of them, from a Parcel.
     */
    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel source) {
            return new Passenger(source);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Passenger)) {
            return false;
        }
        Passenger compareObject = (Passenger) o;
        // Two passengers match only when both carry the same non-null id, whatever their other
        // fields hold. A passenger with a null id equals nothing but itself.
        return id != null && id.equals(compareObject.getId());
    }
}
