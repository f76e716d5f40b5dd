/*
 * Declares the passenger operations for a user id: a query served either remotely or from local
 * storage, plus add, delete and modify, each reporting its outcome through a listener.
 */
package com.mirazo.trainticket.passenger.biz;

import com.mirazo.trainticket.biz.OnRequestSendListener;

import java.util.Map;

/**
 * Class IPassengerBiz
 * 乘客业务类需要做的工作；
 */
public interface IPassengerBiz {
    public void queryPassengers(String uid, boolean remote, OnPassengerQueryListener listener);

    public void addPassenger(String uid, Map<String, String> params, OnRequestSendListener listener);

    public void deletePassenger(String uid, String id, OnRequestSendListener listener);

    public void modifyPassenger(String uid, Map<String, String> params, OnRequestSendListener listener);
}
