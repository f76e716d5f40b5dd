/*
 * Declares ticket querying, answered through an OnTicketQueryListener, and order submission,
 * answered through an OnOrderSubmitListener, plus four int type constants.
 */
package com.mirazo.trainticket.ticket.biz;

import java.util.Map;

/**
 * 与订票业务相关的接口，包括车票查询和提交订单。
 *
 */
public interface ITicketBiz {
    
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;
    
    void queryTickets(String fromCode, String toCode, String date, int type,
            OnTicketQueryListener listener);
    
    void submitOrder(Map<String, String> params, OnOrderSubmitListener listener);
    
}
