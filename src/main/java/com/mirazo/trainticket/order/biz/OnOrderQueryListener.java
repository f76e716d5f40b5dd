/*
 * Callback for an asynchronous order-list request, receiving the parsed orders or an error
 * message.
 */
package com.mirazo.trainticket.order.biz;

import android.content.Context;

import com.mirazo.trainticket.order.bean.Order;

import java.util.List;

public interface OnOrderQueryListener {
	void onSuccess(List<Order> orders);

	void onError(Context context, String message);
}
