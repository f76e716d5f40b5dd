package com.mirazo.trainticket.order.biz;

import com.mirazo.trainticket.biz.OnRequestSendListener;

/**
 * Callers get results through listener callbacks, never return values.
 */
public interface IOrderBiz {

	/**
	 * 异步方法，请求订单数据
	 * 
	 * @param userId
	 * @param action
	 * @param listener
	 * @param statusType
	 *            请求的订单类型：0为未使用；1为已使用
	 */
	void queryOrders(String userId, int statusType, int page, int pageSize, String action,
			OnOrderQueryListener listener);

	/**
	 * Cancels pending queryOrders requests whose action matches tag.
	 */
	void cancelRequests(String tag);

	/**
	 * 支付订单
	 * 
	 * @param orderId
	 */
	void payOrder(String orderId, float payedPrice, OnRequestSendListener listener);
	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	void cancelOrder(String orderId,String sOrderId, OnRequestSendListener listener);
	/**
	 * 退款
	 * 
	 * @param orderId
	 */
	void refundOrder(String orderId,String description,String type, OnRequestSendListener listener);

	/**
	 * OrderBiz reports every failure here as onSuccess(null).
	 */
	void queryOrderDetail(String orderId, OnOrderDetailQueryListener listener);


}
