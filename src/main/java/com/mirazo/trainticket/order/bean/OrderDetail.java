package com.mirazo.trainticket.order.bean;

import android.util.SparseArray;

import com.mirazo.R;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.user.bean.User;

import java.util.List;

/**
 * Full details of one order, including its passengers and user.
 */
public class OrderDetail {

	/**
	 * Status code to display name. The codes match Order.STATUS_DRAWABLES and getStatusDrawable; a
	 * code added to one should be added to all three. SparseArray.get returns null for a code not
	 * in the map.
	 */
	public static final SparseArray<String> STATUS_NAMES = new SparseArray<String>() {
		{
			put(70, "待支付");
			put(71, "待支付");
			put(72, "已支付");
			put(73, "正在处理");
			put(74, "待支付");
			put(75, "无票");
			put(76, "退票成功");
			put(77, "已支付");
			put(78, "购票成功");
			put(79, "无票");
			put(81, "待支付");
			put(82, "已支付");
			put(83, "待支付");
			put(84, "正在处理");
			put(85, "正在处理");
			put(91, "购票成功");
			put(92, "购票成功");
			put(93, "购票成功");
			put(101, "正在退票");
			put(102, "退票成功");
			put(103, "退票失败");
			put(104, "申请退票");
			put(105, "退款到账");
			put(106, "待退款");
			put(110, "已取消");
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
	private String ticketNumber;
	private float price;
	private int insuranceType;
	private float couponPrice;
	/**
	 * passengerCount, childTicketCount and seatCount are stored independently and are not checked
	 * against the passengers list size.
	 */
	private int passengerCount;
	/**
	 * OrderPassengerAdapter shows the insurance label only when this count is above 0.
	 */
	private int insuranceCount;
	private int childTicketCount;
	/**
	 * The amount is stored as given and not computed from price, couponPrice or the counts. Float
	 * money can carry rounding error.
	 */
	private float totalAmount;
	private int status;
	private String orderStatusText;
	private User user;
	private List<Passenger> passengers;
	private int seatCount;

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
	 * @return the ticketNumber
	 */
	public String getTicketNumber() {
		return ticketNumber;
	}

	/**
	 * @param ticketNumber
	 *            the ticketNumber to set
	 */
	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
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
	 * @return the insuranceType
	 */
	public int getInsuranceType() {
		return insuranceType;
	}

	/**
	 * @param insuranceType
	 *            the insuranceType to set
	 */
	public void setInsuranceType(int insuranceType) {
		this.insuranceType = insuranceType;
	}

	/**
	 * @return the couponPrice
	 */
	public float getCouponPrice() {
		return couponPrice;
	}

	/**
	 * @param couponPrice
	 *            the couponPrice to set
	 */
	public void setCouponPrice(float couponPrice) {
		this.couponPrice = couponPrice;
	}

	/**
	 * @return the passengerCount
	 */
	public int getPassengerCount() {
		return passengerCount;
	}

	/**
	 * @param passengerCount
	 *            the passengerCount to set
	 */
	public void setPassengerCount(int passengerCount) {
		this.passengerCount = passengerCount;
	}

	/**
	 * @return the insuranceCount
	 */
	public int getInsuranceCount() {
		return insuranceCount;
	}

	/**
	 * @param insuranceCount
	 *            the insuranceCount to set
	 */
	public void setInsuranceCount(int insuranceCount) {
		this.insuranceCount = insuranceCount;
	}

	/**
	 * @return the childTicketCount
	 */
	public int getChildTicketCount() {
		return childTicketCount;
	}

	/**
	 * @param childTicketCount
	 *            the childTicketCount to set
	 */
	public void setChildTicketCount(int childTicketCount) {
		this.childTicketCount = childTicketCount;
	}

	/**
	 * @return the totalAmount
	 */
	public float getTotalAmount() {
		return totalAmount;
	}

	/**
	 * @param totalAmount
	 *            the totalAmount to set
	 */
	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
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
	 * @return the passengers
	 */
	public List<Passenger> getPassengers() {
		return passengers;
	}

	/**
	 * @param passengers
	 *            the passengers to set
	 */
	public void setPassengers(List<Passenger> passengers) {
		this.passengers = passengers;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the seatCount
	 */
	public int getSeatCount() {
		return seatCount;
	}

	/**
	 * @param seatCount
	 *            the seatCount to set
	 */
	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	/**
	 * 获取状态对应图标
	 * 
	 * @param status
	 *            状态码
	 */
	public static int getStatusDrawable(int status) {
		// Unknown codes, including 73, 84 and 85, fall through to the processing icon. This
		// matches the list map, where those codes also map to processing.
		int drawable = R.drawable.status_processing;
		switch (status) {
		case 70:
		case 71:
		case 74:
		case 81:
		case 83:
			drawable = R.drawable.status_paying;
			break;
		case 72:
		case 77:
		case 82:
			drawable = R.drawable.status_payed;
			break;
		case 75:
		case 79:
			drawable = R.drawable.status_no_ticket;
			break;
		// Status 76 and 102 share the refund-ticket-success icon, as they do in
		// Order.STATUS_DRAWABLES.
		case 76:
		case 102:
			drawable = R.drawable.status_refund_ticket_sucess;
			break;
		case 78:
		case 91:
		case 92:
		case 93:
			drawable = R.drawable.status_buy_sucess;
			break;
		case 101:
			drawable = R.drawable.status_refunding_ticket;
			break;
		case 103:
			drawable = R.drawable.status_refund_ticket_failure;
			break;
		// This drawable is named status_refund_apply, while the list map uses
		// order_status_refund_ticket_apply for the same code.
		case 104:
			drawable = R.drawable.status_refund_apply;
			break;
		case 105:
			drawable = R.drawable.status_refund_sucess;
			break;
		case 106:
			drawable = R.drawable.status_refunding;
			break;
		case 110:
			drawable = R.drawable.status_order_cancel;
			break;
		default:
			break;
		}
		return drawable;
	}
}
