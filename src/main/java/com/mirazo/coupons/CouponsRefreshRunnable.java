package com.mirazo.coupons;

/**
 * Posted by CouponsActivity.onResume: shows the refresh spinner and loads the coupons.
 */
class CouponsRefreshRunnable implements Runnable {
	private final CouponsActivity activity;

	CouponsRefreshRunnable(CouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// setRefreshing(true) does not fire the refresh listener, so the load is started here as
		// well.
		activity.refreshLayout.setRefreshing(true);
		activity.loadCoupons();
	}
}
