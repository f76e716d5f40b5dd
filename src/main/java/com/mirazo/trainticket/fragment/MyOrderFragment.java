/*
 * Shows the order tab with two entries. Both open OrderListActivity and differ only in the static
 * QmpApplication.loginStatus set before launch. The railway entry first goes through
 * ChinaRailwayBiz.checkLogin and opens the list from its callback; onEventMainThread runs that
 * callback for login events tagged with this fragment's TAG.
 */
package com.mirazo.trainticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.order.OrderListActivity;

import de.greenrobot.event.EventBus;

/**
 * 我的订单的实现
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View orderView = inflater.inflate(R.layout.my_order, container, false);
		((TextView) orderView.findViewById(R.id.id_title))
				.setText(R.string.order);
		TextView chinaRailwayTextView = (TextView) orderView
				.findViewById(R.id.id_chinarailway_order);
		TextView qmpTextView = (TextView) orderView.findViewById(R.id.id_qmp_order);
		orderView.findViewById(R.id.id_back).setVisibility(View.INVISIBLE);
		chinaRailwayTextView.setOnClickListener(this);
		qmpTextView.setOnClickListener(this);
		// Registration is tied to the view: it is made here and undone in onDestroyView, so each
		// new view registers exactly once.
		EventBus.getDefault().register(this);

		return orderView;
	}
	
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Compares tags by reference, so only events carrying this instance's TAG object run their
	 * callback.
	 */
	public void onEventMainThread(LoginSucceedEvent event) {
		if (TAG == event.getCallBackEvent().getTag()) {
			event.getCallBackEvent().getLoginSucceed().loginSucceed();
		}
	}

	@Override
	public void onClick(View v) {
		if (isAdded()) {
			final Activity activity = this.getActivity();
			switch (v.getId()) {
			case R.id.id_chinarailway_order:
				ChinaRailwayBiz.getInstance(activity).checkLogin(activity, new ILoginSucceed() {
					@Override
					public void loginSucceed() {
						// Set inside the callback, so the railway status is recorded only once the
						// login check has succeeded.
						QmpApplication.loginStatus = LoginStatus.ChinaRailway;
						Intent chinaOrderIntent = new Intent();
						chinaOrderIntent.setClass(activity,
								OrderListActivity.class);
						MyOrderFragment.this.startActivity(chinaOrderIntent);
					}
				}, null, TAG);
				break;
			case R.id.id_qmp_order:
				// No login check on this path; the status is set and the list opens at once.
				QmpApplication.loginStatus = LoginStatus.Qmp;
				Intent qmpOrderIntent = new Intent();
				qmpOrderIntent.setClass(activity, OrderListActivity.class);
				startActivity(qmpOrderIntent);
				break;
			}
		}
	}

}
