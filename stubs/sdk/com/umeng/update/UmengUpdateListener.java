// Stand-in for the Umeng update SDK's UmengUpdateListener (the SDK is not served by any registry).
package com.umeng.update;

public interface UmengUpdateListener {

    /** updateStatus: 0 = a newer version is offered, 1 = no update. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
