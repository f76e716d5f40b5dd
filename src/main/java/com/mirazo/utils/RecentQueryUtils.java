package com.mirazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent queries ("origin - destination"), newest first, each once, at most MAX_RECORDS.
 */
public class RecentQueryUtils {
    private static final String PREFERENCE_NAME = "recent_query";
    private static final String KEY_RECORDS = "records";
    private static final int MAX_RECORDS = 5;

    private SharedPreferences preferences;

    /**
     * Holds the application context, so an instance never keeps an activity alive.
     */
    private RecentQueryUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The records live in the preferences, so each caller may have its own instance.
     */
    public static RecentQueryUtils getInstance(Context context) {
        return new RecentQueryUtils(context);
    }

    public List<String> getRecords() {
        List<String> records = new ArrayList<String>();
        try {
            // A missing key reads as an empty list; a stored text that is not a JSON array also
            // gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Puts the record first; an equal older record is removed.
     */
    public void addToHistory(String record) {
        List<String> records = getRecords();
        // Records are kept unique, so removing the first equal string removes the only older copy.
        records.remove(record);
        records.add(0, record);
        // Trims from the end, so the oldest records go first until MAX_RECORDS (5) are left.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        preferences.edit().putString(KEY_RECORDS, new JSONArray(records).toString()).commit();
    }
}
