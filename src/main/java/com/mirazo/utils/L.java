package com.mirazo.utils;

import android.util.Log;

/**
 * Logging that can be switched off as a whole with {@link #enabled}.
 */
public class L {
    private static final String TAG = "trainticket";

    /**
     * Public and mutable; setting it false silences both methods below.
     */
    public static boolean enabled = true;

    public static void logInfo(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
