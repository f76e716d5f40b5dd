package com.mirazo.user;

import android.content.Context;
import android.view.View;

import com.mirazo.trainticket.user.bean.User;
import com.mirazo.trainticket.user.biz.OnLoginListener;
import com.mirazo.utils.L;
import com.mirazo.utils.T;

import java.text.DecimalFormat;

/**
 * Answer to UserInfoActivity's user fetch: shows the balance as "x.xx元"; a refusal or error
 * shows its message.
 */
class UserInfoCallback implements OnLoginListener {
    private final UserInfoActivity activity;

    UserInfoCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess(User user) {
        activity.loadingBar.setVisibility(View.GONE);
        // A null user leaves the balance text unchanged. The loading bar is hidden either way.
        if (user != null) {
            L.logInfo("user expense is " + user.getExpense());
            // ".00" has no integer digit, so values below 1 get their leading zero added.
            DecimalFormat df = new DecimalFormat(".00");
            // The balance always shows two decimals: 0.5 gives "0.50" and 12.3 gives "12.30".
            // DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
            String expense = user.getExpense() < 1 ? "0" + df.format(user.getExpense()) : df.format(user.getExpense());
            activity.balanceText.setText(expense + "元");
        }
    }

    @Override
    public void onLoginResult(int result, String message) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(activity, message);
    }

    @Override
    public void onLoginError(Context context, String reason) {
        activity.loadingBar.setVisibility(View.GONE);
        T.showShortToast(context, reason);
    }
}
