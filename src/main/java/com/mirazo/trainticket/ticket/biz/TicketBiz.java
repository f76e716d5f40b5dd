package com.mirazo.trainticket.ticket.biz;

import android.content.Context;

import java.util.Map;

public class TicketBiz implements ITicketBiz {

    private Context context;

    public TicketBiz(Context context) {
        this.context = context;
    }

    @Override
    public void queryTickets(String fromCode, String toCode, String date, int type,
            OnTicketQueryListener listener) {
    }

    @Override
    public void submitOrder(Map<String, String> params, OnOrderSubmitListener listener) {
    }
}
