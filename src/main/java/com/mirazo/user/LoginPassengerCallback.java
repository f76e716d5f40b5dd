package com.mirazo.user;

import android.content.Context;

import com.mirazo.trainticket.passenger.bean.Passenger;
import com.mirazo.trainticket.passenger.biz.OnPassengerQueryListener;

import java.util.List;

/**
 * Answer to the passenger refresh LoginActivity starts after a login: the login is done either
 * way, so the screen closes.
 */
class LoginPassengerCallback implements OnPassengerQueryListener {
    private final LoginActivity activity;

    LoginPassengerCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * The passenger list is not read here. Either answer only closes the login screen.
     */
    @Override
    public void onQuerySuccess(List<Passenger> passengers) {
        activity.finish();
    }

    @Override
    public void onQueryError(Context context, String msg) {
        activity.finish();
    }
}
