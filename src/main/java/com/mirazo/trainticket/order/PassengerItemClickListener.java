/*
 * Shows the tapped passenger's name and identity document type and number from the order as a
 * short toast.
 */
package com.mirazo.trainticket.order;

import android.view.View;
import android.widget.AdapterView;

import com.mirazo.trainticket.order.bean.OrderDetail;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.utils.T;

/**
 * 点击乘车人：提示其证件信息。
 */
class PassengerItemClickListener implements AdapterView.OnItemClickListener {
	private final OrderDetailActivity activity;
	private final OrderDetail order;

	PassengerItemClickListener(OrderDetailActivity activity, OrderDetail order) {
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the order's passenger list directly, so the adapter must show those
		// passengers in that list's order, one row each.
		Passenger passenger = order.getPassengers().get(position);
		// Text is the name, a space, the document type name, then a full-width colon and the
		// number.
		T.showShortToast(activity, passenger.getName() + " " + passenger.getIdentifyTypeName() + "：" + passenger.getIdentifyNo());
	}
}
