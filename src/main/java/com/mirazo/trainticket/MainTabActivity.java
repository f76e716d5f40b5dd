/*
 * Main screen of the app, where three bottom tabs each switch a fragment into one shared content
 * container. Fragments are created lazily on a tab's first visit and tagged, then only hidden and
 * shown, so each keeps its state; after recreation they are found again by tag. onCreate also
 * starts push, update checking, analytics and feedback, and may start a background poll that waits
 * for a push registration ID. Back must be pressed twice within three seconds to leave.
 */
package com.mirazo.trainticket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mirazo.R;
import com.mirazo.trainticket.fragment.CenterFragment;
import com.mirazo.trainticket.fragment.MyOrderFragment;
import com.mirazo.trainticket.fragment.ReservationFragment;
import com.mirazo.trainticket.user.LoginActivity;
import com.mirazo.trainticket.user.biz.UserBiz;
import com.mirazo.utils.PreferenceUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.help.FeedbackHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener {
    
    /**
     * The tags line up with showTab's indexes 0, 1 and 2, and are the keys onCreate uses to find
     * restored fragments.
     */
    private static final String[] fragmentTags = { "reservation", "myOrder", "center" };
    
    private LinearLayout reservationTab;
    private LinearLayout orderTab;
    private LinearLayout centerTab;

    /**
     * Null until the matching tab is first shown or a restored fragment is found by tag; non-null
     * means the fragment is already in the manager.
     */
    private volatile ReservationFragment reservationFragment;
    private volatile MyOrderFragment myOrderFragment;
    private volatile CenterFragment centerFragment;
    
    private FragmentManager fFragmentManager;
    
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always falls outside the window.
     */
    private long lastBackPressTime = 0;

    /**
     * Set only when a token poll was started and null otherwise, which is why onDestroy checks it.
     */
    private ScheduledExecutorService service;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        
        //反馈界面初始化
        new FeedbackHelper(this).init();      
       
        //umeng推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        
        //自动更新
        UmengUpdateAgent.update(this);

        //友盟统计
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        
        pollDeviceToken();
        
        fFragmentManager = getSupportFragmentManager();
        // On recreation the manager has already re-added the old fragments. Without picking them
        // up by tag, showTab would see null fields and add a second copy on top of them.
        if (savedInstanceState != null) {
        	reservationFragment = (ReservationFragment) fFragmentManager.findFragmentByTag(fragmentTags[0]);
        	myOrderFragment = (MyOrderFragment) fFragmentManager.findFragmentByTag(fragmentTags[1]);
        	centerFragment = (CenterFragment) fFragmentManager.findFragmentByTag(fragmentTags[2]);
        }
        initNavTabs();
        // Tab 0 is shown on every creation, whether fresh or restored.
        showTab(0);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// A new intent delivered to the running activity also returns to the first tab.
    	showTab(0);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // The token poll ends with the screen, whether or not the token has arrived.
        if (service != null) {
            service.shutdown();
        }
        super.onDestroy();
    }

    private void pollDeviceToken() {
        // The poll starts only while no device_token preference exists; once that preference is
        // stored, later launches skip it entirely.
        if (!PreferenceUtils.contains(getApplicationContext(), "device_token")) {
            service = Executors.newScheduledThreadPool(1);
            // A single-thread executor runs the check at once and then every 5000 ms, until a
            // non-empty registration ID appears or onDestroy shuts it down. Example: an ID that
            // arrives 12 s after start is seen on the run at 15 s.
            service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(UmengRegistrar.getRegistrationId(MainTabActivity.this))) {
                        // Constructing UserBiz with the application context is the only action
                        // taken. The shutdown that follows stops further periodic runs, though a
                        // run already in progress still finishes.
                        new UserBiz(MainTabActivity.this.getApplicationContext());
                        service.shutdown();
                    }
                }
            }, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }

    private void initNavTabs() {
        reservationTab = (LinearLayout) findViewById(R.id.id_navi_reservation);
        orderTab = (LinearLayout) findViewById(R.id.id_navi_order);
        centerTab = (LinearLayout) findViewById(R.id.id_navi_center);
		reservationTab.setOnClickListener(this);
		orderTab.setOnClickListener(this);
		centerTab.setOnClickListener(this);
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

            default:
                break;
        }
    }
    
    @SuppressLint("NewApi")
    public void showTab(int idx) {
        // Every switch clears all tab highlights and hides every existing fragment in the same
        // transaction, so at most one fragment is visible after commit. An index outside 0 to 2
        // leaves all fragments hidden and no tab highlighted.
        resetTabs();
        FragmentTransaction transation = fFragmentManager.beginTransaction();
        hideFragments(transation);
        
        switch (idx) {
            case 0:
                setTabSelected(reservationTab);
                // The first visit adds the new fragment under its tag; later visits only show it,
                // so its views and state survive tab switches.
                if (reservationFragment == null) {
                	if (reservationFragment == null) {
                		reservationFragment = new ReservationFragment();
                		transation.add(R.id.id_content, reservationFragment, fragmentTags[0]);
                	}
                } else {
                	transation.show(reservationFragment);
                }
                break;
                
            case 1:
                setTabSelected(orderTab);
                if (myOrderFragment == null) {
                	if (myOrderFragment == null) {
                		myOrderFragment = new MyOrderFragment();
                		transation.add(R.id.id_content, myOrderFragment, fragmentTags[1]);
                	}
                } else {
                	transation.show(myOrderFragment);
                }
                break;
                
            case 2:
                setTabSelected(centerTab);
                if (centerFragment == null) {
                	synchronized (MainTabActivity.class) {
                		if (centerFragment == null) {
                			centerFragment = new CenterFragment();
                			transation.add(R.id.id_content, centerFragment, fragmentTags[2]);
                		}
                	}
                } else {
                	transation.show(centerFragment);
                }
                break;

            default:
                break;
        }
        // The hide, add and show steps take effect together when the committed transaction runs.
        transation.commit();
    }
    
    private void setTabSelected(LinearLayout layout) {
        // Marks every child of the chosen tab as selected, while resetTabs clears only the first
        // two children of each tab.
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
        	layout.getChildAt(i).setSelected(true);
        }
    }

    /**
     * Each tab layout must hold at least two children, since getChildAt past the child count
     * returns null.
     */
    private void resetTabs() {
    	// 只有2个子view的手动reset
        for (int i = 0; i < 2; i ++) {
            reservationTab.getChildAt(i).setSelected(false);
            orderTab.getChildAt(i).setSelected(false);
            centerTab.getChildAt(i).setSelected(false);
        }
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transation) {
        // Only fragments that already exist are hidden; a null field means that fragment was never
        // added.
        if (reservationFragment != null) {
            transation.hide(reservationFragment);
        }
        if (myOrderFragment != null) {
            transation.hide(myOrderFragment);
        }
        if (centerFragment != null) {
            transation.hide(centerFragment);
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=10000 ms shows the toast and records the time. A second press
			// at 12000 ms (gap 2000, not over 3000) finishes the activity, while a press at 14000
			// ms (gap 4000) shows the toast again. A consumed press never reaches super.
			if (System.currentTimeMillis() - lastBackPressTime > 3000) {
				T.showShortToastRes(this, R.string.press_again_to_exit);
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				// After finish, the key event still falls through to the superclass handler below.
				this.finish();
			}
		}
        return super.onKeyDown(keyCode, event);
	}
    
    public void slideInFromLeft() {
    	// A transition override applies only when called right after startActivity or finish,
    	// which is why openLoginActivity calls it immediately after starting.
    	this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public void slideInFromRight() {
    	this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        slideInFromLeft();
    }
}
