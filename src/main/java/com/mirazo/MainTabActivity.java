/*
 * Hosts three tabs, ReservationFragment, MyOrderFragment and CenterFragment, and switches them
 * inside one container when a navigation item is clicked. onCreate enables Umeng push, update
 * checks, online config and encrypted analytics, then starts device-token polling, wires the
 * navigation and opens tab 0. Each fragment is created on its first visit and afterwards only
 * hidden and shown, so it stays alive across tab switches. The back key needs two presses within
 * 3000 ms to finish the activity, and the public helpers apply slide transitions and open the
 * login page.
 */
package com.mirazo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mirazo.trainticket.fragment.CenterFragment;
import com.mirazo.trainticket.fragment.MyOrderFragment;
import com.mirazo.trainticket.fragment.ReservationFragment;
import com.mirazo.user.LoginActivity;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.T;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainTabActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Each stays null until its tab is first shown; hideAllFragments skips the null ones.
	 */
	private ReservationFragment reservationFragment;
	private CenterFragment centerFragment;
	private MyOrderFragment orderFragment;

	private FragmentManager fragmentManager;

	// 导航菜单
	private LinearLayout navReservation;
	private LinearLayout navOrder;
	private LinearLayout navCenter;

	/**
	 * Starts at 0, so the first back press is always more than 3000 ms later and only shows the
	 * toast.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// 友盟推送
		PushAgent.getInstance(this).enable();
        UmengUpdateAgent.update(this); 
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
		pollDeviceToken();

		initNavigation();

		fragmentManager = getSupportFragmentManager();

		showTab(0);
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	/**
	 * Runs only when no device_token preference exists. A single-thread scheduler starts
	 * DeviceTokenPoller immediately and repeats it every 5000 ms, and the poller is given both
	 * this activity and the scheduler.
	 */
	private void pollDeviceToken() {
		if (!PreferenceUtils.contains(getApplicationContext(), "device_token")) {
			final ScheduledExecutorService scheduler = Executors
					.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(new DeviceTokenPoller(
					this, scheduler), 0, 5000, TimeUnit.MILLISECONDS);
		}
	}

	private void initNavigation() {
		navReservation = (LinearLayout) findViewById(R.id.id_navi_reservation);
		navOrder = (LinearLayout) findViewById(R.id.id_navi_order);
		navCenter = (LinearLayout) findViewById(R.id.id_navi_center);

		navReservation.setOnClickListener(this);
		navOrder.setOnClickListener(this);
		navCenter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_navi_reservation:
			showTab(0);
			break;
		case R.id.id_navi_order:
			showTab(1);
			break;

		case R.id.id_navi_center:
			showTab(2);
			break;
		}
	}

	/**
	 * Clears every item's selection and hides each created fragment, then adds or shows the target
	 * in the same transaction, so only the target among the three is visible after commit. An
	 * index outside 0 to 2 leaves all three hidden and no item selected.
	 */
	@SuppressLint("NewApi")
	public void showTab(int tabIndex) {
		resetNavSelection();

		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 先隐藏所有Fragment
		hideAllFragments(transaction);

		switch (tabIndex) {
		case 0:
			selectNavItem(navReservation);
			if (reservationFragment == null) {
				reservationFragment = new ReservationFragment();
				transaction.add(R.id.id_content, reservationFragment);
			} else {
				transaction.show(reservationFragment);
			}
			break;

		case 1:
			selectNavItem(navOrder);
			if (orderFragment == null) {
				orderFragment = new MyOrderFragment();
				transaction.add(R.id.id_content, orderFragment);
			} else {
				transaction.show(orderFragment);
			}
			break;

		case 2:
			selectNavItem(navCenter);
			if (centerFragment == null) {
				centerFragment = new CenterFragment();
				transaction.add(R.id.id_content, centerFragment);
			} else {
				transaction.show(centerFragment);
			}
			break;
		}

		// 提交事务
		transaction.commit();
	}

	/**
	 * Marks every child of the item as selected so each child can draw its selected state.
	 */
	private void selectNavItem(LinearLayout naviItemLayout) {
		int itemChildCount = naviItemLayout.getChildCount();
		for (int i = 0; i < itemChildCount; i++) {
			naviItemLayout.getChildAt(i).setSelected(true);
		}
	}

	/**
	 * Expects each navigation item to have at least two children; only the first two of each are
	 * cleared.
	 */
	private void resetNavSelection() {
		for (int i = 0; i < 2; i++) {
			navReservation.getChildAt(i).setSelected(false);
			navOrder.getChildAt(i).setSelected(false);
			navCenter.getChildAt(i).setSelected(false);
		}
	}

	@SuppressLint("NewApi")
	private void hideAllFragments(FragmentTransaction transaction) {
		if (reservationFragment != null) {
			transaction.hide(reservationFragment);
		}

		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}

		if (centerFragment != null) {
			transaction.hide(centerFragment);
		}
	}

	/**
	 * A press within 3000 ms of the recorded one finishes the activity and falls through to super.
	 * Otherwise the press shows the toast, records the time and consumes the key. Example: after a
	 * press at time t, a second press at t + 2500 exits, while one at t + 4000 shows the toast
	 * again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
                T.showShortToast(MainTabActivity.this, "再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
            }
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void slideInFromLeft() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void slideInFromRight() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * The transition is set right after startActivity so that it applies to this launch.
	 */
	public void openLoginPage() {
		startActivity(new Intent(this, LoginActivity.class));
		slideInFromLeft();
	}

}
