/*
 * Stores the chosen refund type as the checked button's position among the group's children.
 */
package com.mirazo.trainticket.order;

import android.widget.RadioGroup;

/**
 * 退票类型：第几个选项即类型（"0" 自愿退票，"1" 非自愿退票）。
 */
class RefundTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
	private final TicketRefoundActivity activity;

	RefundTypeCheckListener(TicketRefoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Position becomes the type, e.g. the second child gives "1"; this relies on the buttons
		// being direct children in that order.
		activity.refundType = String.valueOf(group.indexOfChild(group.findViewById(checkedId)));
	}
}
