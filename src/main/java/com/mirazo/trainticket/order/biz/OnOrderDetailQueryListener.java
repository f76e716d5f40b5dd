/*
 * Callback for an asynchronous single-order detail lookup, passing the parsed detail or an error.
 */
package com.mirazo.trainticket.order.biz;

import android.content.Context;

import com.mirazo.trainticket.order.bean.OrderDetail;

public interface OnOrderDetailQueryListener {
	void onSuccess(OrderDetail detail);

	void onError(Context context, String error);
}
