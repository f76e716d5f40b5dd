package com.mirazo.utils;

/**
 * Common parameters sent with every request to the app's own server.
 */
public class SecurityUtils {
    public static final String PLATFORM = "android";
    public static final String VERSION = "1.0";

    /**
     * @return query string without a leading '&', e.g. "platform=android&version=1.0&timestamp=1420070400"
     */
    public static String buildRequestParams() {
        // The timestamp is in whole seconds, so two calls within the same second give the same
        // text.
        return "platform=" + PLATFORM + "&version=" + VERSION + "&timestamp=" + System.currentTimeMillis() / 1000;
    }
}
