package com.mirazo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /** Whether an installed app takes the Alipay scheme links. */
    public static boolean isAlipayInstalled(Context context) {
        // True only when some activity resolves this view intent; nothing is started and the
        // scheme link is never opened.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
