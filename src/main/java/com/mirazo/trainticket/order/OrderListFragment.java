/*
 * Shows the logged-in user's orders of one type, chosen by the "type" argument, as a paged
 * pull-to-refresh list. Pulling down calls refreshData, which asks for page 1 and replaces the
 * cached orders; pulling up calls loadMore, which asks for the next page and appends. loadState
 * records which kind of load was last started, so onSuccess and onError know whether to replace,
 * append or roll pageIndex back. A broadcast receiver reacts to login and refresh broadcasts, and
 * onResume reloads when it finds a different user id from the one last seen.
 */
package com.mirazo.trainticket.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirazo.R;
import com.mirazo.trainticket.MainTabActivity;
import com.mirazo.trainticket.order.adapter.OrderListAdapter;
import com.mirazo.trainticket.order.bean.Order;
import com.mirazo.trainticket.order.biz.OnOrderQueryListener;
import com.mirazo.trainticket.order.biz.OrderBiz;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.trainticket.user.UserInfoActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment implements View.OnClickListener,
		OnOrderQueryListener {

	private PullToRefreshListView listView;
	private LinearLayout noDataView;
	private RelativeLayout loginLayout;
	private TextView userNameView;
	private Button bookTicketButton;
	/**
	 * Number of the last page requested; loadMore raises it before asking, and an empty or failed
	 * load-more lowers it again.
	 */
	int pageIndex = 1;

	final private int refreshState = 1;
	final private int loadMoreState = 2;
	/**
	 * Stays 0 until the first refresh or load-more starts; after that only refreshState or
	 * loadMoreState is stored, so it never returns to 0.
	 */
	private int loadState = 0;
	/**
	 * Built over the same orders list that onSuccess clears and refills in place, and setOrders is
	 * also given that list.
	 */
	private OrderListAdapter adapter;
	public static final int PAGE_SIZE = 20;
	int orderType;
	private UserBiz userBiz;

	// 缓存的订单数据
	private List<Order> orders = new ArrayList<Order>();
	OrderBiz orderBiz;
	String currentUserId;
	//记录上次登陆用户id
	private String lastUserId;

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mirazo.login"))
				updateLoginState();
			else if (intent.getAction()
					.equals(OrderBiz.ACTION_REFRESH_BROADCAST)) {
				// A refresh broadcast reloads page 1 with loadState set to refresh, so onSuccess
				// replaces the list; without a user id it only updates the login view.
				pageIndex = 1;
				loadState = refreshState;
				if (!TextUtils.isEmpty(currentUserId)) {
					orderBiz.queryOrders(currentUserId, orderType, pageIndex,
							PAGE_SIZE, null, OrderListFragment.this);
				} else {
					updateLoginState();
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list, container, false);
		initViews(view);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isAdded()) {
			userBiz = new UserBiz(getActivity());
		}
		// Recording the user id here means onResume reloads for a changed account only when the id
		// differs from the one present when the view was built.
		lastUserId = userBiz.getUserInfo().get("userid");
		initData();
	}

	private void initViews(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.id_pull_to_refresh_listview);

		// BOTH enables pull-down for refreshData and pull-up for loadMore; the header and footer
		// loading layouts get separate labels below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.release_to_refresh));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_for_more));
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_up_to_more));
		// 生成适配器
		adapter = new OrderListAdapter(getActivity(), orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null && isAdded()) {
					// The clicked row position is one past the order index, so position 1 opens
					// the first order.
					Order order = adapter.getOrder(position - 1);
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("id", order.getOrderId());
					getActivity().startActivity(intent);
				}
			}
		});

		// 设置下拉刷新监听器
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshData(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore(refreshView);
			}
		});

		noDataView = (LinearLayout) view.findViewById(R.id.id_no_data);
		loginLayout = (RelativeLayout) view.findViewById(R.id.id_login_layout);
		userNameView = (TextView) view.findViewById(R.id.id_user_name);
		bookTicketButton = (Button) view.findViewById(R.id.id_book_ticket);
		loginLayout.setOnClickListener(this);
		bookTicketButton.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the first automatic load once, while the user is logged in and no load has begun;
		// refreshData uses currentUserId as already set by updateLoginState.
		if (userBiz.isLogin() && !listView.isRefreshing() && loadState==0) {
			listView.setRefreshing(true);
			refreshData(listView);
		}
		//退出登陆
		if (userBiz.isLogin()) {
			currentUserId = userBiz.getUserInfo().get("userid");
			if (!currentUserId.equals(lastUserId)) {
				lastUserId=currentUserId;
				// the first load above may have started it already
				if (!listView.isRefreshing()) {
					listView.setRefreshing(true);
					refreshData(listView);
				}
			}
		} else {
			// Clearing the id means a later login with any non-empty user id counts as a change
			// and triggers a reload.
			lastUserId = "";
		}
	}

	private void initData() {
		Bundle arguments = getArguments();
		// Type 0 or 1 comes from the bundle passed to newInstance; without a "type" key the first
		// type is used.
		orderType = arguments.getInt("type", 0);
		if (isAdded()) {
			IntentFilter filter = new IntentFilter("com.mirazo.login");
			filter.addAction(OrderBiz.ACTION_REFRESH_BROADCAST);
			// The app's own broadcasts: a target of API 34 must say that other apps may not send them.
			if (Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
			getActivity()
					.registerReceiver(loginReceiver, filter);
			}
			orderBiz = new OrderBiz(getActivity());
		}
		updateLoginState();
	}

	final void updateLoginState() {
		// Only updates the cached state and the account label; it does not start a load itself.
		if (!userBiz.isLogin()) {
			// 未登陆清空缓存并更新界面列表
			if (orders != null && adapter != null) {
				orders.clear();
				adapter.setOrders(orders);
			}
			pageIndex = 1;
			userNameView.setText("未登录，点我登录");
		} else {
			// 已登陆更新界面
			pageIndex = 1;
			currentUserId = userBiz.getUserInfo().get("userid");
			userNameView
					.setText("当前账号：" + userBiz.getUserInfo().get("mobile"));
		}
	}

	private void refreshData(PullToRefreshBase<ListView> refreshView) {
		loadState = refreshState;
		if (isAdded()) {
			// The header's last-updated label shows the current date and time with abbreviated
			// names.
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			// A refresh asks for page 1 and starts paging again from it; onSuccess replaces the
			// cached list.
			pageIndex = 1;
			orderBiz.queryOrders(currentUserId, orderType, 1, PAGE_SIZE,
					"refresh" + orderType, this);
		}
	}

	/**
	 * 上拉加载更多
	 * 
	 * @param refreshView
	 */
	final void loadMore(PullToRefreshBase<ListView> refreshView) {
		loadState = loadMoreState;
		if (isAdded()) {
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
			// Pre-increment: with pageIndex 1 this asks for page 2 and leaves pageIndex at 2, so
			// onSuccess or onError can step it back if that page yields nothing.
			orderBiz.queryOrders(currentUserId, orderType, ++pageIndex,
					PAGE_SIZE, "refresh" + orderType, this);
		}
	}

	@Override
	public void onSuccess(List<Order> newOrders) {
		// A refresh and the initial state both replace the list; clearing and refilling the same
		// list keeps the adapter pointing at current data.
		if (loadState == refreshState || loadState == 0) {
			// An empty first page clears the list and shows the empty view.
			orders.clear();
			orders.addAll(newOrders);
			if (newOrders.size() == 0) {
				listView.setEmptyView(noDataView);
			}
		}
		// 把获取的数据添加到adapter，然后刷新
		else if (loadState == loadMoreState) {
			if (newOrders.size() != 0) {
				orders.addAll(newOrders);
			} else {
				if (isAdded()) {
					T.showShortToast(getActivity(), getResources()
							.getString(R.string.load_over));
				}
				// An empty page ends paging: pageIndex steps back, so the next pull-up asks for
				// the same page again.
				pageIndex--;
			}
		}
		// The adapter is normally built in initViews; this branch only covers its absence.
		if (adapter == null) {
			if (isAdded()) {
				adapter = new OrderListAdapter(getActivity(), orders);
				listView.setAdapter(adapter);
			}
		} else {
			adapter.setOrders(orders);
		}
		// 加载完毕关闭上拉
		listView.onRefreshComplete();
	}

	/**
	 * Fragments are created through this so that initData finds the arguments bundle with its
	 * "type" key.
	 */
	public static OrderListFragment newInstance(Bundle args) {
		OrderListFragment fragment = new OrderListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		if (isAdded()) {
			switch (view.getId()) {
			case R.id.id_login_layout:
				// A fresh UserBiz decides the target: an empty user id opens the login screen, and
				// any other id opens the user info screen.
				String userId = new UserBiz(getActivity()).getUserInfo().get(
						"userid");
				if (TextUtils.isEmpty(userId)) {
					// 未登陆,跳向登陆界面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(),
							UserInfoActivity.class));
				}

				break;
			case R.id.id_book_ticket:
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainTabActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A removed fragment is no longer added here but still has its activity until onDetach.
		if (getActivity() != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}
	}

	@Override
	public void onError(Context context, String msg) {
		T.showShortToast(context, msg);
		// Stops the spinner; a failed load-more rolls pageIndex back, so the next pull asks for
		// the same page again.
		if (loadState == loadMoreState) {
			pageIndex--;
		}
		listView.onRefreshComplete();

	}

}
