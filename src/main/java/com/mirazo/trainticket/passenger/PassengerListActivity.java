/*
 * Shows the user's passengers in a pull-to-refresh list. Unless it was opened with the extra
 * "from" equal to "center", it also lets the user tick passengers and return them as a result.
 * Passengers come from one of two sources, chosen by QmpApplication.loginStatus: the railway
 * account through ChinaRailwayBiz after checkLogin, or PassengerBiz keyed by the stored user id,
 * which calls back onQuerySuccess or onQueryError. The chosen list passed in the "passengers"
 * extra is read before the first query, so each fetched passenger it contains is marked selected
 * before the adapter draws it. Confirming rebuilds that list from the rows' selection flags and
 * returns it with RESULT_OK when it holds one to five entries.
 */
package com.mirazo.trainticket.passenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.event.LoginSucceedEvent;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.bean.BaseChinaRailway;
import com.mirazo.trainticket.help12306.bean.PassengerHelp;
import com.mirazo.trainticket.help12306.biz.ChinaRailwayBiz;
import com.mirazo.trainticket.help12306.biz.ILoginSucceed;
import com.mirazo.trainticket.help12306.biz.IRequestChinaRailway;
import com.mirazo.trainticket.passenger.adapter.PassengerListAdapter;
import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.passenger.biz.OnPassengerQueryListener;
import com.mirazo.trainticket.passenger.biz.PassengerBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 乘客列表
 */
public class PassengerListActivity extends BaseActivity implements View.OnClickListener, OnPassengerQueryListener {

    /**
     * Request code for PassengerAddActivity. The adapter starts PassengerEditActivity with request
     * code 1 too, so a RESULT_OK from either screen reloads the list in onActivityResult.
     */
    public static final int REQUEST_ADD_PASSENGER       = 1;

    private RelativeLayout addPassengerLayout;
    ListView passengerList;
    SwipeRefreshLayout swipeRefresh;
    PassengerListAdapter adapter;
    /**
     * Chosen passengers, taken from the launching intent or empty. Each fetched list is checked
     * against it to restore ticks, and confirmSelection edits it and returns it.
     */
    ArrayList<Passenger> selectedPassengers;
    /**
     * Latest fetched list, shared with the adapter. onQuerySuccess clears and refills this same
     * instance, while the railway path replaces the reference.
     */
    List<Passenger> passengers;
    
    /**
     * 是否是选择乘客
     */
    boolean selectable = true;
    
    private PassengerBiz passengerBiz;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_list_activity);
        // selectable stays true unless "from" is exactly "center". It must be decided before
        // initViews, which builds the head bar from it.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("center")) {
            selectable = false;
        }
        passengerBiz = new PassengerBiz(getApplicationContext());
        // Registration lets onEventMainThread receive LoginSucceedEvent. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while isFirst holds and no refresh is running. onQuerySuccess clears isFirst,
        // so later resumes do not refetch; the railway success path leaves it set, so in that mode
        // each resume loads again.
        if (!swipeRefresh.isRefreshing() && isFirst) {
            // Posting to the layout runs the spinner start and the first load from the UI thread's
            // queue after this resume pass.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadSelectedFromIntent();
                }
            });
        }
    }

    private void initViews(){
        // In select mode the head bar gets a "确定" action whose clicks reach onClick, which sends
        // R.id.id_right_text to confirmSelection. Read-only mode gets a title only.
        if (selectable) {
            setHeadBar("选择乘客", "确定", -1, this);
        }else{
            setHeadBar("乘客信息", null, -1, null);
        }
        addPassengerLayout = (RelativeLayout) findViewById(R.id.id_add_passenger);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        swipeRefresh.setColorSchemeResources(R.color.common_primary);
        passengerList = (ListView) findViewById(R.id.id_passenger_list);

        addPassengerLayout.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh picks the source by the login status at the moment of the pull.
                // It does not reread the intent's chosen list.
                if (QmpApplication.loginStatus==LoginStatus.ChinaRailway) {
                    loadChinaRailwayPassengers();
                }else{
                    loadPassengers(true);
                }
            }
        });
    }

    final void loadSelectedFromIntent() {
        selectedPassengers = getIntent().getParcelableArrayListExtra("passengers");
        // An absent extra gives an empty list, so the contains, add and remove calls on it always
        // have a list to work with.
        if (selectedPassengers == null) {
            selectedPassengers = new ArrayList<Passenger>();
        }
        loadPassengers(true);
    }

    /**
     * refresh is passed through to PassengerBiz only; the railway path ignores it. An empty user
     * id closes the screen with the back animation instead of querying.
     */
    private void loadPassengers(boolean refresh) {
        if (QmpApplication.loginStatus==LoginStatus.ChinaRailway) {
            loadChinaRailwayPassengers();
        }else{
            String userId = new UserBiz(getApplicationContext()).getUserInfo().get("userid");
            if (TextUtils.isEmpty(userId)) {
                finish();
                startBackAnimation();
            } else {
                passengerBiz.queryPassengers(userId, refresh, this);
            }
        }
    }

    /**
     * getPassengers runs only inside the login callback. TAG is handed to checkLogin, and
     * onEventMainThread runs a LoginSucceedEvent's callback only when its tag matches this TAG.
     */
    final void loadChinaRailwayPassengers() {
        final ChinaRailwayBiz biz = ChinaRailwayBiz.getInstance(this);
        biz.checkLogin(this, new ILoginSucceed() {
            @Override
            public void loginSucceed() {
                biz.getPassengers(new IRequestChinaRailway() {
                    @Override
                    public void onSucceed(BaseChinaRailway baseChinaRailway) {
                        swipeRefresh.setRefreshing(false);
                        PassengerHelp passengerHelp = (PassengerHelp)baseChinaRailway;
                        // The list is replaced only when the container's flag is set. Otherwise
                        // the spinner stops and the rows shown before stay.
                        if (passengerHelp.getContainer().isFlag()) {
                            passengers = passengerHelp.getContainer().getPassengerList();
                            for (int i = 0; i < passengers.size(); i++) {
                                // Marks rows found in selectedPassengers, as decided by
                                // Passenger.equals.
                                if (selectedPassengers.contains(passengers.get(i))) {
                                    passengers.get(i).setSelected(true);
                                }
                            }
                            passengers = passengerHelp.getContainer().getPassengerList();
                            if (adapter != null) {
                                adapter.setPassengers(passengers);
                            }else{
                                adapter = new PassengerListAdapter(PassengerListActivity.this, passengers,selectable);
                                passengerList.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseChinaRailway baseChinaRailway) {
                        swipeRefresh.setRefreshing(false);
                        T.showShortToastRes(PassengerListActivity.this,R.string.generic_error);
                    }

                    @Override
                    public void onHandError(VolleyError volleyError) {
                        swipeRefresh.setRefreshing(false);
                        T.showShortToast(PassengerListActivity.this, VolleyErrorHelper.getMessage(volleyError,PassengerListActivity.this));
                    }
                });
            }
        }, null, TAG);
    }

    @Override
    public void onQuerySuccess(List<Passenger> passengers) {
        // Clearing isFirst stops onResume from fetching again.
        isFirst = false;
        swipeRefresh.setRefreshing(false);
        // Reusing one list instance keeps the adapter bound to the same object that is refilled
        // here.
        if (this.passengers == null) {
            this.passengers = new ArrayList<Passenger>();
        }else{
            this.passengers.clear();
        }
        this.passengers.addAll(passengers);
        for (int i=0;i<this.passengers.size();i++){
            if (selectedPassengers.contains(this.passengers.get(i))){
                this.passengers.get(i).setSelected(true);
            }
        }
        
        if (adapter == null) {
            adapter = new PassengerListAdapter(this, this.passengers, selectable);
            passengerList.setAdapter(adapter);
        } else {
            adapter.setPassengers(this.passengers);
        }
    }

    @Override
    public void onQueryError(Context context, String error) {
        T.showShortToast(context, error);
    }

    /**
     * Walks every adapter row. An unticked row is removed from selectedPassengers along with every
     * entry whose parent id or id equals its id. A ticked row is added if absent. Chosen entries
     * not shown in the adapter stay untouched. For example, with A and a child of A chosen,
     * unticking A removes both. Nothing happens before the adapter exists.
     */
    private void confirmSelection() {
        if (adapter != null) {
            List<Passenger> selectPassengerItems = new ArrayList<Passenger>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Passenger item = adapter.getPassenger(i);
                if (!item.isSelected()) {
                    selectedPassengers.remove(item);
                    // also drop the children attached to this passenger
                    Iterator<Passenger> ita = selectedPassengers.iterator();
                    while (ita.hasNext()) {
                        Passenger p = ita.next();
                        // Children built by PassengerSelectedAdapter copy the adult's id, so the
                        // id test catches them as well as the adult itself.
                        if ((p.getParentId()!=null&&p.getParentId().equals(item.getId()))||(p.getId()!=null&&p.getId().equals(item.getId()))){
                            ita.remove();
                        }
                    }
                    continue;
                }
                if (item.isSelected() && !selectedPassengers.contains(item)) {
                    selectedPassengers.add(item);
                }
            }
            //限制选择乘客人数
            if (selectedPassengers.size()>5){
                T.showShortToast(this,getResources().getString(R.string.ticket_count_limit));
            }else if (selectedPassengers.size()>0){
                // From 1 to 5 entries the list goes back as the result. For example, 6 entries
                // show the limit toast and the screen stays open, while 0 shows "没有选择乘客".
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("passengers", selectedPassengers);
                setResult(RESULT_OK, intent);
                finish();
                startBackAnimation();
            }else{
                T.showShortToast(this, "没有选择乘客");
            }
        }
    }

    public void onEventMainThread(LoginSucceedEvent loginSucceedEvent) {
        // Runs the carried login callback only when the event's tag is this activity's TAG,
        // compared with ==. Events for other screens are ignored.
        if (TAG == loginSucceedEvent.getCallBackEvent().getTag()) {
            loginSucceedEvent.getCallBackEvent().getLoginSucceed().loginSucceed();
        }
    }

    private void startAddPassenger() {
        Intent intent = new Intent(this, PassengerAddActivity.class);
        startActivityForResult(intent, REQUEST_ADD_PASSENGER);
        startJumpAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply reloads. Cancelled or failed add screens leave the list as it is.
        if (requestCode == REQUEST_ADD_PASSENGER) {
            if (resultCode == RESULT_OK) {
                loadPassengers(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_add_passenger:
                startAddPassenger();
                break;
            case R.id.id_right_text:
                confirmSelection();
                break;
        }
    }
}
