/*
 * Callback for a passenger query: receives the passenger list, or a context and a message when the
 * query fails.
 */
package com.mirazo.trainticket.passenger.biz;

import android.content.Context;

import com.mirazo.trainticket.passenger.bean.Passenger;

import java.util.List;

/**
 * Class OnPassengerQueryListener
 * 乘车人查询监听事件;
 */
public interface OnPassengerQueryListener {

    public void onQuerySuccess(List<Passenger> passengers);

    public void onQueryError(Context context, String msg);
}
