/*
 * Shows a pull-to-refresh list of railway orders: current orders when the "type" argument is 0,
 * history orders when it is 1. Each pull, whether by gesture, at first view creation or through
 * refresh(), first passes through ChinaRailwayBiz.checkLogin, and only its success callback runs
 * the query. A pull-down asks for page 0 and replaces the shared list; a pull-up asks for the
 * stored page and appends to it. The same list instance is handed to the adapter, so every update
 * ends with setData or a first-time setAdapter. A local "com.mirazo.refresh" broadcast reloads the
 * current-order list.
 */
package com.mirazo.trainticket.help12306.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirazo.R;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.center.PersonInfoActivity;
import com.mirazo.trainticket.fragment.BaseFragment;
import com.mirazo.trainticket.help12306.ChinaRailwayOrderDetailActivity;
import com.mirazo.trainticket.help12306.adapter.ChinaRailwayOrderListAdapter;
import com.mirazo.trainticket.help12306.bean.ChinaRailwayOrder;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IOrder;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

public class ChinaRailwayOrderListFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Values written into sign to record which direction was last requested.
	 */
	private final int PULL_DOWN = 1, PULL_UP = 2;
	/**
	 * Stays 0 until the first load is started, so onCreateView triggers the automatic initial
	 * pull-down only once per fragment instance, not again when the view is recreated.
	 */
	private int sign = 0;
	/**
	 * Next page to request on pull-up. A successful pull-down (page 0) resets it to 1, and each
	 * pull-up that returns orders increments it. For example, pull-down then two pull-ups request
	 * pages 0, 1, 2 and leave page at 3.
	 */
	int page = 1;
	
	PullToRefreshListView mRefreshListView;
	ChinaRailwayOrderListAdapter orderListAdapter;
	int type;
	LinearLayout mNoDataLayout;
	
	/**
	 * Backing list shared with the adapter; pull-down clears and refills it, pull-up appends to
	 * it.
	 */
	List<ChinaRailwayOrder> list = new ArrayList<ChinaRailwayOrder>();
	
	ChinaRailwayBiz chinaRailwayBiz = ChinaRailwayBiz.getInstance(getActivity());
	
	private RelativeLayout mLoginLayout;
	private TextView mUserView;
	private Button mBook;
	private LocalBroadcastReceiver localBroadcastReceiver = new LocalBroadcastReceiver();
	/**
	 * Kept as a field so onCreateView and refresh() can start a load in code by calling
	 * onPullDownToRefresh directly, after setRefreshing(true) shows the header spinner.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list, container, false);
		initViews(view);
		// Starts the initial load as soon as the views exist, unless a refresh is already showing.
		if(!mRefreshListView.isRefreshing() && sign == 0) {
			mRefreshListView.setRefreshing(true);
			refreshListener.onPullDownToRefresh(mRefreshListView);
			sign = PULL_DOWN;
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(isAdded()) {
			// Registered only while attached. It stays registered until onDestroy, so broadcasts
			// can arrive while the view is gone; refresh() guards against a null list view.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver, new IntentFilter("com.mirazo.refresh"));
		}
		initDatas();
	}
	
	@Override
	public void onDestroy() {
		if(getActivity() != null) {
			// Unregisters only when an activity is still available, matching the attached-state
			// guard used at registration.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	private class LocalBroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the current-order list (type 0) reloads on the "com.mirazo.refresh" broadcast; the
			// history list ignores it.
			if(type == 0) {
				refresh();
			}
		}
	}
	
	private void initViews(View view) {
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.id_pull_to_refresh_listview);
		// BOTH enables the header (pull-down reload) and the footer (pull-up next page), which the
		// two labels below configure separately.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	    mRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.release_to_refresh));
	    mRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_for_more));
	    mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_to_more));
	    mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (orderListAdapter == null || !isAdded()) {
					return;
				}
				// position counts the list header row
				ChinaRailwayOrder chinaRailwayOrder = orderListAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), ChinaRailwayOrderDetailActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("ticket", chinaRailwayOrder);
				intent.putExtra("fromOrderList", true);
				getActivity().startActivity(intent);
			}
		});
	    refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isAdded()) {
					// The load runs only inside loginSucceed; the null argument and TAG are passed
					// to checkLogin unchanged.
					chinaRailwayBiz.checkLogin(getActivity(), new ILoginSucceed() {
						@Override
						public void loginSucceed() {
							pullDownRefresh(refreshView);
						}
					}, null, TAG);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isAdded()) {
					chinaRailwayBiz.checkLogin(getActivity(), new ILoginSucceed() {
						@Override
						public void loginSucceed() {
							pullUpRefresh(refreshView);
						}
					}, null, TAG);
				}
			}
		};
	    mRefreshListView.setOnRefreshListener(refreshListener);
	    mNoDataLayout = (LinearLayout) view.findViewById(R.id.id_no_data);
	    
	    mLoginLayout = (RelativeLayout) view.findViewById(R.id.id_login_layout);
	    mUserView = (TextView) view.findViewById(R.id.id_user_name);
	    mBook = (Button) view.findViewById(R.id.id_book_ticket);
		mLoginLayout.setOnClickListener(this);
		mBook.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void refresh() {
		// Skips the request while a refresh is already in progress, so a broadcast during a load
		// does not start a second overlapping query.
		if (mRefreshListView != null && !mRefreshListView.isRefreshing()) {
			mRefreshListView.setRefreshing(true);
			refreshListener.onPullDownToRefresh(mRefreshListView);
			sign = PULL_DOWN;
		}
	}
	
	private void initDatas() {
		// A missing "type" argument falls back to 0, the current-order list.
		type = getArguments().getInt("type", 0);
		// Shows the saved account name from the "12306_account" preferences, or an empty name if
		// none is stored.
		mUserView.setText("当前账号: " + getActivity().getSharedPreferences("12306_account", Context.MODE_PRIVATE).getString("account", ""));
	}

	final void pullDownRefresh(PullToRefreshBase<ListView> refreshView) {
		// sign is updated before the attached check, so it records the request even when the
		// fragment has been detached.
		sign = PULL_DOWN;
		if (!isAdded()) {
			return;
		}
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
		// Queries only when the global login status is ChinaRailway; otherwise this method issues
		// no request.
		if(QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
			switch (type) {
			case 0:
				// Pull-down always asks for page 0, the newest orders.
				chinaRailwayBiz.queryOrder(TAG, 0, new IOrder() {

					@Override
					public void onHandError(VolleyError e) {
						// The spinner is stopped before the attached check so the refresh
						// indicator ends even if the fragment is gone; only the toast needs the
						// activity.
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						T.showShortToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
					}

					@Override
					public void onNoData() {
						mRefreshListView.onRefreshComplete();
						list.clear();
						if (orderListAdapter != null) {
							orderListAdapter.setData(list);
						}
						// Clearing the list and pointing the list view at the no-data layout makes
						// that layout visible once the adapter reports zero items.
						mRefreshListView.setEmptyView(mNoDataLayout);
					}

					@Override
					public void onOrder(List<ChinaRailwayOrder> orders) {
						// page is reset before the result is applied, so the next pull-up
						// continues from page 1.
						page = 1;
						mRefreshListView.onRefreshComplete();
						list.clear();
						// An empty result is handled like onNoData: cleared data plus the empty
						// view.
						if (orders.size() == 0) {
							if (orderListAdapter != null) {
								orderListAdapter.setData(list);
							}
							mRefreshListView.setEmptyView(mNoDataLayout);
						} else {
							list.addAll(orders);
							if (orderListAdapter == null) {
								if (!isAdded()) {
									return;
								}
								orderListAdapter = new ChinaRailwayOrderListAdapter(getActivity(), list);
								mRefreshListView.setAdapter(orderListAdapter);
							} else {
								orderListAdapter.setData(list);
							}
						}
					}
				});
				break;
			case 1:
				chinaRailwayBiz.queryHistoryOrder(TAG, 0, new IOrder() {

					@Override
					public void onHandError(VolleyError e) {
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						T.showShortToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
					}

					@Override
					public void onNoData() {
						mRefreshListView.onRefreshComplete();
						list.clear();
						// Unlike the current-order case, history with no data creates or updates
						// the adapter with the empty list instead of setting the empty view.
						if (orderListAdapter == null) {
							if (!isAdded()) {
								return;
							}
							orderListAdapter = new ChinaRailwayOrderListAdapter(getActivity(), list);
							mRefreshListView.setAdapter(orderListAdapter);
						} else {
							orderListAdapter.setData(list);
						}
					}

					@Override
					public void onOrder(List<ChinaRailwayOrder> orders) {
						// History uses the same paging rule: after page 0, pull-up continues from
						// page 1.
						page = 1;
						mRefreshListView.onRefreshComplete();
						list.clear();
						list.addAll(orders);
						if (orderListAdapter == null) {
							if (!isAdded()) {
								return;
							}
							orderListAdapter = new ChinaRailwayOrderListAdapter(getActivity(), list);
							mRefreshListView.setAdapter(orderListAdapter);
						} else {
							orderListAdapter.setData(list);
						}
					}
				});
				break;
			}
		}
	}
	
	final void pullUpRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the request as a pull-up before the attached check, mirroring pullDownRefresh.
		sign = PULL_UP;
		if(!isAdded()) {
			return;
		}
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
		if(QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
			switch (type) {
			case 0:
				// Requests the stored page; nothing is cleared, so results accumulate below the
				// rows already shown.
				chinaRailwayBiz.queryOrder(TAG, page, new IOrder() {

					@Override
					public void onHandError(VolleyError e) {
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						T.showShortToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
					}

					@Override
					public void onNoData() {
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						// No more orders: page is left unchanged, so a later pull-up asks for the
						// same page again.
						T.showShortToastRes(getActivity(),
								R.string.load_over);
					}

					@Override
					public void onOrder(List<ChinaRailwayOrder> orders) {
						mRefreshListView.onRefreshComplete();
						// Advances only after a page with orders arrives, so an error leaves the
						// same page to be retried.
						page++;
						list.addAll(orders);
						if (orderListAdapter == null) {
							if (!isAdded()) {
								return;
							}
							orderListAdapter = new ChinaRailwayOrderListAdapter(getActivity(), list);
							mRefreshListView.setAdapter(orderListAdapter);
						} else {
							orderListAdapter.setData(list);
						}
					}
				});
				break;
			case 1:
				// History pull-up follows the same append-and-advance rule with the shared page
				// counter.
				chinaRailwayBiz.queryHistoryOrder(TAG, page, new IOrder() {

					@Override
					public void onHandError(VolleyError e) {
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						T.showShortToast(getActivity(), VolleyErrorHelper.getMessage(e, getActivity()));
					}

					@Override
					public void onNoData() {
						mRefreshListView.onRefreshComplete();
						if (!isAdded()) {
							return;
						}
						T.showShortToastRes(getActivity(),
								R.string.load_over);
					}

					@Override
					public void onOrder(List<ChinaRailwayOrder> orders) {
						mRefreshListView.onRefreshComplete();
						page++;
						list.addAll(orders);
						if (orderListAdapter == null) {
							if (!isAdded()) {
								return;
							}
							orderListAdapter = new ChinaRailwayOrderListAdapter(getActivity(), list);
							mRefreshListView.setAdapter(orderListAdapter);
						} else {
							orderListAdapter.setData(list);
						}
					}
				});
				break;
			}
		}
	}
	
	/**
	 * The args Bundle should carry "type" (0 or 1); initDatas reads it with getArguments() after
	 * the view is created.
	 */
	public static ChinaRailwayOrderListFragment newInstance(Bundle args) {
		ChinaRailwayOrderListFragment fragment = new ChinaRailwayOrderListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opening the personal-info screen also goes through checkLogin, and the activity starts
		// only on success.
		case R.id.id_login_layout:
			if(isAdded()) {
				chinaRailwayBiz.checkLogin(getActivity(), new ILoginSucceed() {
					@Override
					public void loginSucceed() {
						Intent intent = new Intent();
						intent.setClass(getActivity(), PersonInfoActivity.class);
						ChinaRailwayOrderListFragment.this.startActivity(intent);
					}
				}, null, TAG);
			}
			break;
		case R.id.id_book_ticket:
			if(isAdded()) {
				// The book button opens the main tab screen without a login check.
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainTabActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
}
