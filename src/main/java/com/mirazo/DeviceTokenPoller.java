package com.mirazo;

import android.app.Activity;
import android.text.TextUtils;

import com.mirazo.trainticket.user.biz.UserBiz;
import com.umeng.message.UmengRegistrar;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Polled by MainTabActivity until Umeng push has a registration id; then makes a UserBiz and stops
 * its scheduler.
 */
class DeviceTokenPoller implements Runnable {
	private final Activity activity;
	private final ScheduledExecutorService scheduler;

	DeviceTokenPoller(Activity activity, ScheduledExecutorService scheduler) {
		this.activity = activity;
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		// Runs on the scheduler's thread. While the id is empty, a run does nothing and waits for
		// the next one.
		if (!TextUtils.isEmpty(UmengRegistrar.getRegistrationId(activity))) {
			// Gets the application context, not the activity.
			new UserBiz(activity.getApplicationContext());
			// shutdown lets this run finish and stops all later ones.
			scheduler.shutdown();
		}
	}
}
