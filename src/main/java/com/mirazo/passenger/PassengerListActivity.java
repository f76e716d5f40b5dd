package com.mirazo.passenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mirazo.BaseActivity;
import com.mirazo.R;
import com.mirazo.util.ToastUtils;
import com.mirazo.passenger.adapter.PassengerAdapter;
import com.mirazo.passenger.biz.PassengerApi;
import com.mirazo.passenger.biz.PassengerListView;
import com.mirazo.passenger.bean.Passenger;
import com.mirazo.user.biz.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's passengers. In select mode the user picks some to return. When opened with
 * "from" = "center" it only shows them.
 */
public class PassengerListActivity extends BaseActivity implements
		View.OnClickListener, PassengerListView {

	public static final int REQUEST_ADD_PASSENGER = 1;

	SwipeRefreshLayout swipeRefreshLayout;
	private ListView passengerListView;
	private PassengerApi passengerApi;
	private List<Passenger> passengers;
	private ArrayList<Passenger> selectedPassengers;
	private PassengerAdapter adapter;
	private boolean selectMode = true;
	private RelativeLayout addPassengerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_list_activity);

		// The hasExtra check stops equals from being called on a null string.
		if (getIntent().hasExtra("from")
				&& getIntent().getStringExtra("from")
						.equals("center")) {
			selectMode = false;
		}

		passengerApi = new PassengerApi(getApplicationContext());
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trigger a refresh when the list still needs loading
		if (!swipeRefreshLayout.isRefreshing() && needRefresh
				) {
			swipeRefreshLayout.post(new ScrollRefreshRunnable(this));
		}
	}

	private void initViews() {
		if (selectMode) {
			initTitleBar("选择乘客", "确定", -1, this);
		} else {
			initTitleBar("乘客信息", null, -1, null);
		}
		addPassengerLayout = (RelativeLayout) findViewById(R.id.id_add_passenger);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		swipeRefreshLayout.setColorSchemeResources(R.color.common_primary);
		passengerListView = (ListView) findViewById(R.id.id_passenger_list);
		addPassengerLayout.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * Previously chosen passengers come from the "passengers" extra. It falls back to an empty
	 * list so the later contains and remove calls always have a list.
	 */
	final void loadSelected() {
		selectedPassengers = getIntent().getParcelableArrayListExtra(
				"passengers");
		if (selectedPassengers == null) {
			selectedPassengers = new ArrayList<Passenger>();
		}
		loadPassengers(true);
	}

	final void loadPassengers(boolean refresh) {
		UserSession userSession = new UserSession(getApplicationContext());
		Map<?, ?> session = userSession.getSession();
		String userId = (String) session.get("userid");
		if (TextUtils.isEmpty(userId)) {
			finish();
			playExitTransition();
		} else {
			passengerApi.fetchPassengers(userId, refresh, this);
		}
	}

	@Override
	public void onPassengersLoaded(List<Passenger> data) {
		needRefresh = false;
		swipeRefreshLayout.setRefreshing(false);
		// The same list instance is reused across loads, so the adapter keeps pointing at current
		// data.
		if (passengers == null) {
			passengers = new ArrayList<Passenger>();
		} else {
			passengers.clear();
		}
		passengers.addAll(data);

		// Marks loaded passengers that were already selected, matching by Passenger equality.
		for (int i = 0; i < passengers.size(); i++) {
			if (selectedPassengers.contains(passengers.get(i))) {
				passengers.get(i).setSelected(true);
			}
		}
		if (adapter == null) {
			adapter = new PassengerAdapter(this, passengers, selectMode);
			passengerListView.setAdapter(adapter);
		} else {
			adapter.setData(passengers);
		}
	}

	@Override
	public void showMessage(Context context, String msg) {
		ToastUtils.show(context, msg);
	}

	/**
	 * Merges the adapter's check state into selectedPassengers. Unchecked passengers are removed,
	 * and checked ones are added once with no duplicates.
	 */
	private void submitSelection() {
		if (adapter != null) {
			List<Passenger> tmpList = new ArrayList<Passenger>();
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				Passenger data = adapter.getPassenger(i);
				if (!data.isSelected()) {
					selectedPassengers.remove(data);
					// Also drop selected entries that refer to this passenger by id
					Iterator<Passenger> iterator = selectedPassengers
							.iterator();
					// Also drops entries linked by relatedId or by the same id. This catches
					// copies that are not equal to data.
					while (iterator.hasNext()) {
						Passenger item = iterator.next();
						if ((item.getRelatedId() != null && item.getRelatedId()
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
			
			// The result must hold 1 to 5 passengers. With 6 selected, the limit toast shows and
			// the screen stays open.
			if(selectedPassengers.size() >5) {
				ToastUtils.show(PassengerListActivity.this, getResources().getString(R.string.ticket_count_limit));
			}else if(selectedPassengers.size() > 0){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("passengers", selectedPassengers);
				setResult(RESULT_OK,intent);
				finish();
				playExitTransition();
			}else {
				ToastUtils.show(PassengerListActivity.this, "还没有选择乘客");
			}
		}
	}

	private void openAddPassenger() {
		Intent addIntent = new Intent(this, PassengerAddActivity.class);
		startActivityForResult(addIntent, REQUEST_ADD_PASSENGER);
		playEnterTransition();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add triggers a reload, with refresh set to true.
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
