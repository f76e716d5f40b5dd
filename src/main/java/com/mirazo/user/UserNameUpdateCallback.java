/*
 * Handles the server reply to a user-name change from UserInfoActivity. When the change is
 * accepted, it writes the new name into the locally stored user.
 */
package com.mirazo.user;

import android.content.Context;
import android.view.View;

import com.mirazo.trainticket.biz.OnRequestSendListener;
import com.mirazo.utils.T;

import java.util.Map;

/**
 * Answer to UserInfoActivity's rename: when the server accepts, the new name is stored with the
 * user's id, mobile and code.
 */
class UserNameUpdateCallback implements OnRequestSendListener {
    private final UserInfoActivity activity;
    /**
     * The keys read are "userid", "mobile" and "code". A missing key passes null to saveUser.
     */
    private final Map<String, String> userDetails;
    private final String userName;

    UserNameUpdateCallback(UserInfoActivity activity, Map<String, String> userDetails, String userName) {
        this.activity = activity;
        this.userDetails = userDetails;
        this.userName = userName;
    }

    @Override
    public void onError(int code, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        // A positive code means the change was accepted, and only then is the user saved: the old
        // id, mobile and code are kept and only the name is replaced. Zero or a negative code
        // leaves the stored user as it was.
        if (code > 0) {
            activity.userManager.saveUser(userDetails.get("userid"), userName, userDetails.get("mobile"), userDetails.get("code"));
            T.showShortToast(activity, "编辑成功");
        } else {
            T.showShortToast(activity, "编辑失败");
        }
    }

    @Override
    public void onSend(Context context, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, message);
    }
}
