package com.mirazo.utils.help;

import android.app.Activity;

import com.umeng.fb.FeedbackAgent;

/**
 * Sets up the Umeng feedback for the app: syncs the default conversation at start, so replies
 * left unsent last time go out and new ones are fetched before the feedback screen opens.
 */
public class FeedbackHelper {

    private final FeedbackAgent agent;

    public FeedbackHelper(Activity activity) {
        agent = new FeedbackAgent(activity);
    }

    public void init() {
        // Call this before the feedback screen opens.
        agent.sync();
    }
}
