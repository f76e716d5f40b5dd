// Stand-in for the Umeng social share SDK (not served by any registry): a platform's sign-in handler. addToSocialSDK() registers it;
// authorizeCallBack() takes the result of the sign-in screen, which the stand-in never opens.
package com.umeng.socialize.sso;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public abstract class UMSsoHandler {

    private static final Set<String> added = new HashSet<String>();

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Only notes the class name; the real SDK takes the handler into its configuration.
     */
    public void addToSocialSDK() {
        synchronized (added) {
            added.add(getClass().getName());
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
