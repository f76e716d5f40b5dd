/*
 * Lists the signed-in user's passengers in a pull-to-refresh list, either to pick passengers for a
 * ticket or just to view them. Select mode is on unless the intent's "from" extra is "center".
 * Queries go through PassengerBiz, which answers through the OnPassengerQueryListener methods
 * here. loadSelected must run before results arrive, because onQuerySuccess marks rows using
 * selectedPassengers. Choices are sent back through setResult, and a passenger added from here
 * triggers a reload.
 */
package com.mirazo.passenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.T;
import com.mirazo.trainticket.passenger.adapter.PassengerListAdapter;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.passenger.biz.OnPassengerQueryListener;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.user.biz.UserBiz;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassengerListActivity extends BaseActivity implements
		View.OnClickListener, OnPassengerQueryListener {

	/**
	 * Request code for the add-passenger screen, checked in onActivityResult to decide whether to
	 * reload.
	 */
	public static final int REQUEST_ADD_PASSENGER = 1;

	SwipeRefreshLayout swipeRefreshLayout;
	private ListView passengerListView;
	private PassengerBiz passengerApi;
	private List<Passenger> passengers;
	private ArrayList<Passenger> selectedPassengers;
	private PassengerListAdapter adapter;
	/**
	 * True unless the activity was opened with "from" set to "center", in which case there is no
	 * confirm action.
	 */
	private boolean selectMode = true;
	private RelativeLayout addPassengerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_list_activity);

		if (getIntent().hasExtra("from")
				&& getIntent().getStringExtra("from")
						.equals("center")) {
			selectMode = false;
		}

		passengerApi = new PassengerBiz(getApplicationContext());
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trigger a refresh when the list still needs loading
		if (!swipeRefreshLayout.isRefreshing() && isFirst
				) {
			swipeRefreshLayout.post(new ScrollRefreshRunnable(this));
		}
	}

	private void initViews() {
		if (selectMode) {
			setHeadBar("选择乘客", "确定", -1, this);
		} else {
			setHeadBar("乘客信息", null, -1, null);
		}
		addPassengerLayout = (RelativeLayout) findViewById(R.id.id_add_passenger);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		swipeRefreshLayout.setColorSchemeResources(R.color.common_primary);
		passengerListView = (ListView) findViewById(R.id.id_passenger_list);
		addPassengerLayout.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * Takes the already chosen passengers from the intent's "passengers" extra, or an empty list,
	 * and then forces a reload.
	 */
	final void loadSelected() {
		selectedPassengers = getIntent().getParcelableArrayListExtra(
				"passengers");
		if (selectedPassengers == null) {
			selectedPassengers = new ArrayList<Passenger>();
		}
		loadPassengers(true);
	}

	/**
	 * The refresh flag is passed straight to queryPassengers; with no user id in the session the
	 * screen closes with the back animation.
	 */
	final void loadPassengers(boolean refresh) {
		UserBiz userSession = new UserBiz(getApplicationContext());
		Map<?, ?> session = userSession.getUserInfo();
		String userId = (String) session.get("userid");
		if (TextUtils.isEmpty(userId)) {
			finish();
			startBackAnimation();
		} else {
			passengerApi.queryPassengers(userId, refresh, this);
		}
	}

	@Override
	public void onQuerySuccess(List<Passenger> data) {
		// Reuses the one passengers list and adapter across loads, so a reload replaces rows in
		// place.
		isFirst = false;
		swipeRefreshLayout.setRefreshing(false);
		if (passengers == null) {
			passengers = new ArrayList<Passenger>();
		} else {
			passengers.clear();
		}
		passengers.addAll(data);

		// Marks a row selected when selectedPassengers contains an equal Passenger, which keeps
		// earlier choices ticked after a refresh.
		for (int i = 0; i < passengers.size(); i++) {
			if (selectedPassengers.contains(passengers.get(i))) {
				passengers.get(i).setSelected(true);
			}
		}
		if (adapter == null) {
			adapter = new PassengerListAdapter(this, passengers, selectMode);
			passengerListView.setAdapter(adapter);
		} else {
			adapter.setPassengers(passengers);
		}
	}

	@Override
	public void onQueryError(Context context, String msg) {
		T.showShortToast(context, msg);
	}

	/**
	 * Syncs selectedPassengers with the row flags: a ticked row is added if it is absent, and an
	 * unticked row is removed.
	 */
	private void submitSelection() {
		if (adapter != null) {
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				Passenger data = adapter.getPassenger(i);
				if (!data.isSelected()) {
					selectedPassengers.remove(data);
					// Also drop selected entries that refer to this passenger by id
					Iterator<Passenger> iterator = selectedPassengers
							.iterator();
					// Also drops entries linked by parentId or by the same id. This catches
					// copies that are not equal to data.
					while (iterator.hasNext()) {
						Passenger item = iterator.next();
						if ((item.getParentId() != null && item.getParentId()
								.equals(data.getId()))
								|| (item.getId() != null && item.getId()
										.equals(data.getId()))) {
							iterator.remove();
						}
					}
				} else {
					if (data.isSelected() && !selectedPassengers.contains(data)) {
						selectedPassengers.add(data);
					}
				}
			}
			
			// Six or more selected passengers only shows the limit message and keeps the screen
			// open; one to five returns them with RESULT_OK, and zero shows a toast.
			if(selectedPassengers.size() >5) {
				T.showShortToast(PassengerListActivity.this, getResources().getString(R.string.ticket_count_limit));
			}else if(selectedPassengers.size() > 0){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("passengers", selectedPassengers);
				setResult(RESULT_OK,intent);
				finish();
				startBackAnimation();
			}else {
				T.showShortToast(PassengerListActivity.this, "还没有选择乘客");
			}
		}
	}

	private void openAddPassenger() {
		Intent addIntent = new Intent(this, PassengerAddActivity.class);
		startActivityForResult(addIntent, REQUEST_ADD_PASSENGER);
		startJumpAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add triggers a reload; cancelling the add screen leaves the list as it
		// is.
		if (requestCode == REQUEST_ADD_PASSENGER && resultCode == RESULT_OK) {
			loadPassengers(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_right_text:
			submitSelection();
			break;
		case R.id.id_add_passenger:
			openAddPassenger();
			break;

		default:
			break;
		}
	}
}
