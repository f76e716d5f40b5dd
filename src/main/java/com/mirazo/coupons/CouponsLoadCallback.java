/*
 * Turns the three outcomes of the coupon request into updates on CouponsActivity; each of them
 * ends the pull-to-refresh spinner first.
 */
package com.mirazo.coupons;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.request.BaseResponse;
import com.mirazo.request.IRequestNew;
import com.mirazo.trainticket.coupons.adapter.CouponsAdapter;
import com.mirazo.trainticket.coupons.bean.Coupons;
import com.mirazo.trainticket.coupons.bean.CouponsHelp;
import com.mirazo.utils.DialogUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.List;

/**
 * Answer to CouponsActivity's coupon query: stops the spinner and shows the coupons; an empty
 * list shows the server's message in a dialog, a failure or error in a toast.
 */
class CouponsLoadCallback implements IRequestNew {
	private final CouponsActivity activity;

	CouponsLoadCallback(CouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// Cleared only here, so isFirst stays true after a failure or an error.
		activity.isFirst = false;
		activity.refreshLayout.setRefreshing(false);
		// The cast means this callback needs a request whose response is parsed into CouponsHelp.
		List<Coupons> couponsList = ((CouponsHelp) response).getCouponsList();
		if (couponsList == null || couponsList.size() == 0) {
			final String msg = response.getMsg();
			// The dialog is posted to the decor view, so it appears on a later pass of the UI
			// thread; an empty message shows nothing.
			activity.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(msg)) {
						DialogUtils.showDialog(activity, activity.getString(R.string.tip), msg);
					}
				}
			});
			// An empty result leaves the adapter and any coupons already shown unchanged.
			return;
		}
		// The adapter is made on the first non-empty result and reused by later refreshes.
		if (activity.adapter == null) {
			activity.adapter = new CouponsAdapter(activity);
			activity.listView.setAdapter(activity.adapter);
		}
		activity.adapter.setCoupons(couponsList);
	}

	@Override
	public void onFailure(BaseResponse response) {
		activity.refreshLayout.setRefreshing(false);
		String msg = response.getMsg();
		if (!TextUtils.isEmpty(msg)) {
			T.showShortToast(activity, msg);
		}
	}

	@Override
	public void onError(VolleyError e) {
		activity.refreshLayout.setRefreshing(false);
		// VolleyErrorHelper turns the network error into the toast text.
		T.showShortToast(activity, VolleyErrorHelper.getMessage(e, activity));
	}
}
