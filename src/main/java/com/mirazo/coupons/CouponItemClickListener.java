package com.mirazo.coupons;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirazo.trainticket.coupons.bean.Coupons;
import com.mirazo.utils.T;

/**
 * When CouponsActivity is opened for picking, a tap on a usable coupon (status 1) returns it as
 * the "coupons" extra; any other status only shows a toast.
 */
class CouponItemClickListener implements AdapterView.OnItemClickListener {
	private final CouponsActivity activity;

	CouponItemClickListener(CouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside picking mode, or before the list has loaded, taps do nothing.
		if (activity.adapter != null && activity.selectMode) {
			Coupons coupons = activity.adapter.getCoupons(position);
			// Only status 1 can be returned.
			if (coupons.getStatus() == 1) {
				Intent intent = new Intent();
				intent.putExtra("coupons", coupons);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				// Runs after finish, for the closing transition.
				activity.startBackAnimation();
			} else {
				T.showShortToast(activity, "红包不可使用");
			}
		}
	}
}
