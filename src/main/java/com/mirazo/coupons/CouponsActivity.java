/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. Refreshes, item clicks and load
 * results are routed to separate helper classes that each receive this activity. loadCoupons looks
 * up the user id and either closes the screen or starts the coupon query with a callback.
 */
package com.mirazo.coupons;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ListView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.trainticket.coupons.adapter.CouponsAdapter;
import com.mirazo.trainticket.coupons.biz.CouponsBiz;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.T;

public class CouponsActivity extends BaseActivity {
	
	ListView listView;
	CouponsAdapter adapter;
	SwipeRefreshLayout refreshLayout;
	private CouponsBiz loader;
	/**
	 * Stays true unless the intent carries a "from" extra equal to "center".
	 */
	boolean selectMode = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_list);
        
        if(getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("center")) {
        	selectMode = false;
        }
        
        initViews();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs only while no refresh is in progress and isFirst is set; View.post defers the
		// runnable until the layout is attached.
		if(!refreshLayout.isRefreshing() && isFirst) {
			refreshLayout.post(new CouponsRefreshRunnable(this));
		}
	}
	
	private void initViews() {
		setHeadBar("我的优惠", null, -1, null);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(R.color.common_primary);
        listView = (ListView) findViewById(R.id.id_listview);
        refreshLayout.setOnRefreshListener(new CouponsRefreshListener(this));
        listView.setOnItemClickListener(new CouponItemClickListener(this));
	}
	
	/**
     * 加载优惠券信息
     */
    final void loadCoupons() {
    	loader = new CouponsBiz(getApplicationContext());
    	String userId = (String) new UserBiz(getApplicationContext()).getUserInfo().get("userid");
    	// TextUtils.isEmpty covers both a missing and a blank id; in either case the screen closes
    	// without querying.
    	if(TextUtils.isEmpty(userId)) {
    		T.showShortToast(this, "请先登录");
    		finish();
    	} else {
    		loader.queryCoupons(userId, new CouponsLoadCallback(this));
    	}
    }
}
