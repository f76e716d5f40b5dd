// Stand-in for the Umeng analytics SDK's AnalyticsConfig (the SDK is not served by any registry).
package com.umeng.analytics;

public class AnalyticsConfig {

    static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
