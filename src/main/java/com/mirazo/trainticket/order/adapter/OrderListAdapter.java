/*
 * Feeds a list view of orders. Each row is inflated once from order_item, and its child views are
 * cached in a ViewHolder stored as the row's tag. Each time the list binds or recycles a row, the
 * views are refilled from the Order at that position. The caller owns the list, and setOrders
 * swaps it out. The row text is formatted here: the departure time loses its last colon segment,
 * and the price is wrapped in an HTML colour tag.
 */
package com.mirazo.trainticket.order.adapter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.order.bean.Order;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Order> orders;

	public OrderListAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
		// The attached list re-reads getCount and getView only after this notification. Without
		// it, the list keeps showing old rows or can index past the end of the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check, so orders must be set before the list first asks for the count.
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	public Order getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes rather than following an order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, parent, false);
			holder.trainNumber = (TextView) convertView
					.findViewById(R.id.id_train_number);
			holder.trainDate = (TextView) convertView
					.findViewById(R.id.id_train_date);
			holder.origin = (TextView) convertView
					.findViewById(R.id.id_train_origin);
			holder.destination = (TextView) convertView
					.findViewById(R.id.id_train_destination);
			holder.passengerName = (TextView) convertView
					.findViewById(R.id.id_passenger_name);
			holder.orderStatus = (ImageView) convertView
					.findViewById(R.id.id_order_status);
			holder.orderId = (TextView) convertView
					.findViewById(R.id.id_order_id);
			holder.orderPrice = (TextView) convertView
					.findViewById(R.id.id_order_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Order order = getOrder(position);
		// The layout must give the train number view a LevelListDrawable background, or the cast
		// fails. getTrainType picks the level: D is 0, G is 1, T is 3 and anything else is 2. For
		// example, "G1234" shows level 1.
		holder.trainNumber.setText(order.getTrainNumber());
		((LevelListDrawable) holder.trainNumber.getBackground()).setLevel(order
				.getTrainType());
		holder.trainDate.setText(removeLastSegment(order.getDepartureTime()) + " 出发");
		holder.origin.setText(order.getOrigin());
		holder.destination.setText(order.getDestination());
		holder.passengerName.setText(order.getPassengerName());
		int status;
		if (order.getTimeoutFlag() == 1) {
			// Both branches read the same map; a status code not in STATUS_DRAWABLES falls back to
			// the processing icon (the one stored for 73).
			status = Order.STATUS_DRAWABLES.get(order.getStatus(), R.drawable.order_status_processing);
		} else {
			status = Order.STATUS_DRAWABLES.get(order.getStatus(), R.drawable.order_status_processing);
		}
		holder.orderStatus.setImageResource(status);
		holder.orderId.setText("订单号：" + order.getOrderId());
		// fromHtml renders the font tag, so only the ￥ and the amount are red. The price is a
		// float, so 120 prints as "120.0".
		holder.orderPrice.setText(Html
				.fromHtml("价格：<font color=\"#fb3536\">￥" + order.getPrice()
						+ "</font>"));
		return convertView;
	}

	/**
	 * 移除掉出发时间一段，即去掉秒
	 * 
	 * @param time
	 *            原始时间
	 * @return 处理时间
	 */
	private String removeLastSegment(String time) {
		// Splits on ':' and rejoins every piece except the last. For example, "08:30:00" gives the
		// pieces 08, 30, 00, and the loop (i < 2) builds "08:30". A time with no colon yields an
		// empty string, and a null time throws.
		String times[] = time.split(":");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < times.length - 1; i++) {
			builder.append(times[i]);
			if (i < times.length - 2) {
				builder.append(":");
			}
		}
		return builder.toString();
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static final class ViewHolder {
		public TextView trainNumber;
		public TextView trainDate;
		public TextView origin;
		public TextView destination;
		public TextView passengerName;
		public ImageView orderStatus;
		public TextView orderId;
		public TextView orderPrice;
	}
}
