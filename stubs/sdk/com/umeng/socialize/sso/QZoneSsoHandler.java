// Stand-in for the Umeng social share SDK (not served by any registry): the QQ zone sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5657);
        this.appId = appId;
        this.appKey = appKey;
    }
}
