/*
 * Lets the user pick passengers from a list fetched through ChinaRailwayBiz and hands the chosen
 * ones back to the caller. An earlier selection arrives in the "passengers" extra and is kept in
 * mSelectedList. After each successful fetch, fetched passengers found in that selection are
 * ticked before the adapter shows them. Pull-to-refresh and the first onResume both call
 * getPassenger, and each of its callbacks stops the spinner. The header's right text runs confirm,
 * which reconciles the rows' tick states with mSelectedList and returns it with RESULT_OK when it
 * holds one to five passengers.
 */
package com.mirazo.trainticket.help12306;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.PassengerHelp;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.passenger.adapter.PassengerListAdapter;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.utils.T;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChinaRailwayPassengerListActivity extends BaseActivity
		implements View.OnClickListener {
    private ListView mListView;
    /**
     * Selection carried in from the caller and returned on confirm; it is never null after
     * onCreate.
     */
    private ArrayList<Passenger> mSelectedList;
    /**
     * Starts empty and is replaced by the fetched list whenever a fetch succeeds with its flag
     * set.
     */
    List<Passenger> passengerList = new ArrayList<>();
	PassengerListAdapter passengerListAdapter;
    SwipeRefreshLayout mRefreshLayout;
	private ChinaRailwayBiz chinaRailwayBiz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// not in the field initialiser: the activity has no context before onCreate
		chinaRailwayBiz = ChinaRailwayBiz.getInstance(this);
		setContentView(R.layout.activity_china_railway_passenger_list);
		setHeadBar("选择乘客", "确定", -1, this);
        mSelectedList = getIntent().getParcelableArrayListExtra("passengers");
        // A missing extra becomes an empty list, so the contains, remove and add calls in
        // getPassenger and confirm need no null checks.
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mRefreshLayout.setColorSchemeResources(R.color.common_primary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              getPassenger();
            }
         });
        // The adapter starts with no rows; rows appear once getPassenger passes the fetched list
        // through setPassengers.
        passengerListAdapter = new PassengerListAdapter(this, passengerList, true);
        mListView = (ListView) findViewById(R.id.id_passenger_list);
        mListView.setAdapter(passengerListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面开始加载的时候下拉列表是显示的并且设置显示加载动画
        if (!mRefreshLayout.isRefreshing() && isFirst) {
            // Posting defers the work until the layout has been attached, so the spinner turned on
            // here is actually drawn.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                    getPassenger();
                }
            });
        }
    }

    final void getPassenger() {
		chinaRailwayBiz.getPassengers(new IRequestChinaRailway() {
			
			@Override
			public void onSucceed(BaseChinaRailway result) {
                mRefreshLayout.setRefreshing(false);
				PassengerHelp passengerHelp = (PassengerHelp)result;
				// Only a set container flag updates the list; otherwise the old rows stay and only
				// the spinner stops.
				if (passengerHelp.getContainer().isFlag()) {
                    passengerList = passengerHelp.getContainer().getPassengerList();
                    // Passengers passed in as the earlier selection show ticked.
                    for (Passenger passenger : passengerList) {
                        // Matching uses Passenger's equals, so a passenger returned earlier shows
                        // ticked again after a refresh.
                        if (mSelectedList.contains(passenger)) {
                            passenger.setSelected(true);
                        }
                    }
                    passengerListAdapter.setPassengers(passengerHelp.getContainer().getPassengerList());
				}

			}
			
			@Override
			public void onFailed(BaseChinaRailway result) {
                // A failed result or a network error only stops the spinner, and the rows already
                // shown stay on screen.
                mRefreshLayout.setRefreshing(false);

            }
			
			@Override
			public void onHandError(VolleyError error) {
                mRefreshLayout.setRefreshing(false);
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_right_text:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Walks every adapter row. An unticked row is removed from mSelectedList, along with any entry
	 * whose remark or id equals the row's id. A ticked row is added if absent. Selected passengers
	 * with no row in the adapter are kept. Example: two passengers come in, and the user ticks
	 * four more, giving six; six is over the limit, so a toast shows and the screen stays open.
	 */
	private void confirm() {
        if (passengerListAdapter != null) {

            List<Passenger> passengerList = new ArrayList<>();
            int count = passengerListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Passenger passenger = passengerListAdapter.getPassenger(i);
                if (!passenger.isSelected()) {
                   mSelectedList.remove(passenger);
                    // The explicit iterator lets entries be removed during the walk without a
                    // ConcurrentModificationException.
                    for (Iterator<Passenger> iterator = mSelectedList.iterator();iterator.hasNext();) {
                        Passenger selected = iterator.next();
                        if ((selected.getRemark() != null && selected.getRemark().equals(passenger.getId())) || (selected.getId() != null && selected.getId().equals(passenger.getId()))) {
                            iterator.remove();
                        }
                    }
                }else if (passenger.isSelected() && !mSelectedList.contains(passenger)){
                    mSelectedList.add(passenger);
                }
            }

            // The limit is applied to the merged selection, so it also counts passengers carried
            // in from the caller.
            if (mSelectedList.size() > 5) {
                T.showShortToast(this, getResources().getString(R.string.ticket_count_limit));
            }else if (mSelectedList.size() > 0){
                Intent data = new Intent();
                data.putParcelableArrayListExtra("passengers", mSelectedList);
                this.setResult(Activity.RESULT_OK, data);
                finish();
                startBackAnimation();
            }else {
                T.showShortToast(this, "没有选择乘客");
            }
        }
    }
}
