package com.mirazo.coupons;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A pull on CouponsActivity's list loads the coupons again.
 */
class CouponsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final CouponsActivity activity;

	CouponsRefreshListener(CouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// The pull already shows the spinner, so only the load is started here.
		activity.loadCoupons();
	}
}
