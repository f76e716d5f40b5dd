/*
 * Checks mobile numbers and six-digit codes, reads screen metrics and opens the dialer.
 */
package com.mirazo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

public class SystemUtils {
    /**
     * Eleven digits: 1, then 3 to 9, then nine more. "13812345678" matches; "12812345678" does
     * not.
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Exactly six digits, with no spaces or signs.
     */
    private static final Pattern SIX_DIGIT_CODE = Pattern.compile("^\\d{6}$");

    public static boolean isMobileNumber(String text) {
        // null gives false instead of throwing.
        return text != null && MOBILE_NUMBER.matcher(text).matches();
    }

    public static boolean isSixDigitCode(String text) {
        return text != null && SIX_DIGIT_CODE.matcher(text).matches();
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dialPhone(Context context, String number) {
        // ACTION_DIAL only fills in the number; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
