/*
 * Hosts two order tabs in a ViewPager with a page indicator. The title and the kind of list
 * fragment shown both follow QmpApplication.loginStatus: ChinaRailway status uses
 * ChinaRailwayOrderListFragment, and Qmp status uses OrderListFragment. Each tab passes its
 * position as the "type" argument, 0 for the first tab and 1 for the second.
 */
package com.mirazo.trainticket.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.LoginStatus;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.help12306.fragment.ChinaRailwayOrderListFragment;
import com.viewpagerindicator.PageIndicator;

public class OrderListActivity extends FragmentActivity {

	private PageIndicator pageIndicator;
	private ViewPager viewPager;
	private TextView titleView;
	
	//未出行订单 历史订单
	private String[] tabTitles = { "未出行订单", "历史订单" };
	private TabFragmentPagerAdapter pagerAdapter;
	private boolean needRefresh = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fragment);
		pageIndicator = (PageIndicator) findViewById(R.id.id_indicator);
		viewPager = (ViewPager) findViewById(R.id.id_pager);
		titleView = (TextView) findViewById(R.id.id_title);
		pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The indicator takes its tab count and labels from the pager adapter, so the adapter is
		// set on the pager first.
		pageIndicator.setViewPager(viewPager);
		// The title is set only for these two statuses; any other status keeps the layout's text.
		if (QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
			titleView.setText(R.string.chinarailway_order);
		} else if (QmpApplication.loginStatus == LoginStatus.Qmp) {
			titleView.setText(R.string.qmp_order);
		}
		findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			if (pagerAdapter.getItem(0) instanceof ChinaRailwayOrderListFragment) {
				((ChinaRailwayOrderListFragment) pagerAdapter.getItem(0))
				.refresh();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes from tabTitles, so positions are 0 and 1 and getPageTitle can
			// index the array directly.
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
			// for that position yet, so the login status is read when a page is first built. In
			// both branches the type argument equals the position.
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			if (QmpApplication.loginStatus == LoginStatus.Qmp) {
				if (position == 0) {
					//未出行订单
					bundle.putInt("type", 0);
					fragment = OrderListFragment.newInstance(bundle);
				} else if (position == 1) {
					//历史订单
					bundle.putInt("type", 1);
					fragment = OrderListFragment.newInstance(bundle);
				}
			} else if (QmpApplication.loginStatus == LoginStatus.ChinaRailway) {
				if (position == 0) {
					bundle.putInt("type", 0);
					fragment = ChinaRailwayOrderListFragment
							.newInstance(bundle);
				} else if (position == 1) {
					bundle.putInt("type", 1);
					fragment = ChinaRailwayOrderListFragment
							.newInstance(bundle);
				}
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
