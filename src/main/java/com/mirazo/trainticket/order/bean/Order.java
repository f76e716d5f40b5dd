package com.mirazo.trainticket.order.bean;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.mirazo.R;

/**
 * One order row as listed. status is a code keyed into STATUS_DRAWABLES, and getTrainType derives
 * the list background level from the train number.
 */
public class Order {
	/** 订单状态对应图标 */
	public static final SparseIntArray STATUS_DRAWABLES = new SparseIntArray() {
		{
			put(70, R.drawable.order_status_paying);
			put(71, R.drawable.order_status_paying);
			put(72, R.drawable.order_status_payed);
			put(73, R.drawable.order_status_processing);
			put(74, R.drawable.order_status_paying);
			put(75, R.drawable.order_status_no_ticket);
			put(76, R.drawable.order_status_refund_ticket_sucess);
			put(77, R.drawable.order_status_payed);
			put(78, R.drawable.order_status_buy_sucess);
			put(79, R.drawable.order_status_no_ticket);
			put(81, R.drawable.order_status_paying);
			put(82, R.drawable.order_status_payed);
			put(83, R.drawable.order_status_paying);
			put(84, R.drawable.order_status_processing);
			put(85, R.drawable.order_status_processing);
			put(91, R.drawable.order_status_buy_sucess);
			put(92, R.drawable.order_status_buy_sucess);
			put(93, R.drawable.order_status_buy_sucess);
			put(101, R.drawable.order_status_refunding_ticket);
			put(102, R.drawable.order_status_refund_ticket_sucess);
			put(103, R.drawable.order_status_refund_ticket_failure);
			put(104, R.drawable.order_status_refund_ticket_apply);
			put(105, R.drawable.order_status_refund_sucess);
			put(106, R.drawable.order_status_refunding);
			put(110, R.drawable.order_status_order_cancel);
		}
	};

	private String orderId;
	private String orderTime;
	private String origin;
	private String destination;
	private String trainNumber;
	private String arrivalTime;
	private String departureTime;
	private String remark;
	private float price;
	private int status;
	private String orderStatusText;
	private int timeoutFlag;
	private String passportName;
	private String passengerName;

	/**
	 * 
	 * @return 0 D 1 G 3 T, 其他 2
	 */
	public int getTrainType() {
		// 2 is the default, covering a null or empty train number and any prefix other than G, D
		// or T.
		int trainType = 2;
		if (!TextUtils.isEmpty(trainNumber)) {
			// The match is case-sensitive and checks only the first letter, e.g. "g12" gives 2.
			if (trainNumber.startsWith("G")) {
				trainType = 1;
			} else if (trainNumber.startsWith("D")) {
				trainType = 0;
			} else if (trainNumber.startsWith("T")) {
				trainType = 3;
			}
		}
		return trainType;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId
	 *            the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the orderTime
	 */
	public String getOrderTime() {
		return orderTime;
	}

	/**
	 * @param orderTime
	 *            the orderTime to set
	 */
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * @param origin
	 *            the origin to set
	 */
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * @param destination
	 *            the destination to set
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * @return the trainNumber
	 */
	public String getTrainNumber() {
		return trainNumber;
	}

	/**
	 * @param trainNumber
	 *            the trainNumber to set
	 */
	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	/**
	 * @return the arrivalTime
	 */
	public String getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * @param arrivalTime
	 *            the arrivalTime to set
	 */
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * @return the departureTime
	 */
	public String getDepartureTime() {
		return departureTime;
	}

	/**
	 * @param departureTime
	 *            the departureTime to set
	 */
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the orderStatusText
	 */
	public String getOrderStatusText() {
		return orderStatusText;
	}

	/**
	 * @param orderStatusText
	 *            the orderStatusText to set
	 */
	public void setOrderStatusText(String orderStatusText) {
		this.orderStatusText = orderStatusText;
	}

	/**
	 * @return the timeoutFlag
	 */
	public int getTimeoutFlag() {
		return timeoutFlag;
	}

	/**
	 * @param timeoutFlag
	 *            the timeoutFlag to set
	 */
	public void setTimeoutFlag(int timeoutFlag) {
		this.timeoutFlag = timeoutFlag;
	}

	/**
	 * @return the passportName
	 */
	public String getPassportName() {
		return passportName;
	}

	/**
	 * @param passportName
	 *            the passportName to set
	 */
	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	/**
	 * @return the passengerName
	 */
	public String getPassengerName() {
		return passengerName;
	}

	/**
	 * @param passengerName
	 *            the passengerName to set
	 */
	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	/**
	 * Equality is by orderId alone. A null orderId on this side throws. hashCode is not
	 * overridden, so equal orders may land in different hash buckets.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Order)) {
			return false;
		} else {
			Order other = (Order) o;
			return this.orderId.equals(other.getOrderId());
		}
	}

}
