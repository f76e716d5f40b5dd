// Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK is not served by any registry).
// It reports nothing anywhere: it only keeps, in memory, the screens that are resumed now.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> resumed = new ArrayList<String>();

    public static synchronized void onResume(Context context) {
        resumed.add(context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        resumed.remove(context.getClass().getName());
    }

    /** The stand-in has no online parameters to fetch. */
    public static void updateOnlineConfig(Context context) {
    }
}
