package com.mirazo.coupons;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.widget.ListView;

import com.mirazo.BaseActivity;
import com.mirazo.R;
import com.mirazo.coupons.adapter.CouponAdapter;
import com.mirazo.coupons.data.CouponLoader;
import com.mirazo.user.data.UserSession;
import com.mirazo.util.ToastUtils;

public class CouponsActivity extends BaseActivity {
	
	ListView listView;
	CouponAdapter adapter;
	SwipeRefreshLayout refreshLayout;
	private CouponLoader loader;
	boolean autoRefresh = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_list);
        
        if(getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("center")) {
        	autoRefresh = false;
        }
        
        initViews();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!refreshLayout.isRefreshing() && refreshOnResume) {
			refreshLayout.post(new CouponsRefreshRunnable(this));
		}
	}
	
	private void initViews() {
		initTitleBar("我的优惠", null, -1, null);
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
    	loader = new CouponLoader(getApplicationContext());
    	String userId = (String) new UserSession(getApplicationContext()).getUserInfo().get("userid");
    	if(TextUtils.isEmpty(userId)) {
    		ToastUtils.show(this, "请先登录");
    		finish();
    	} else {
    		loader.loadCoupons(userId, new CouponsLoadCallback(this));
    	}
    }
}
