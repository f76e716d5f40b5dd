/*
 * Gives each fragment instance its own request tag object, and on destroy cancels every queued
 * Volley request that carries that tag.
 */
package com.mirazo.trainticket.fragment;

import android.support.v4.app.Fragment;

import com.mirazo.trainticket.QmpApplication;

public class BaseFragment extends Fragment {
	public final Object TAG = new Object();

	@Override
	public void onDestroy() {
		if (getActivity() != null && QmpApplication.getRequestQueue(getActivity()) != null) {
			QmpApplication.getRequestQueue(getActivity()).cancelAll(TAG);
		}
		super.onDestroy();
	}
}
