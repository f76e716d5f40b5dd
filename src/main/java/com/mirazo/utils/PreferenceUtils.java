/*
 * Thin static wrappers over one private SharedPreferences file, which each call fetches anew.
 */
package com.mirazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (city list update time, device token), kept in one preferences file.
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "trainticket";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defValue is returned when the key is absent.
     */
    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // commit writes synchronously and blocks until the value is stored; its success flag is
        // dropped.
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * True for a key of any type, including one stored with putString.
     */
    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }
}
