/*
 * Shows short toasts from text or from a string resource; both int methods end in the same
 * resource call.
 */
package com.mirazo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource.
 */
public class T {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The id must name a string resource.
     */
    public static void showShortToast(Context context, int resId) {
        showShortToastRes(context, resId);
    }

    public static void showShortToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
