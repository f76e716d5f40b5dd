package com.mirazo.trainticket.ticket.biz;

import android.content.Context;

import com.mirazo.trainticket.ticket.bean.Ticket;

import java.util.List;

/**
 * 车票查询结果监听器。
 *
 */
public interface OnTicketQueryListener {
    
    /**
     * 车票查询开始时回调。
     * 
     */
    void onQueryStart();
    
    /**
     * 车票查询成功时回调。
     * 
     * @param tickets 查询到的车票列表。
     */
    void onQuerySuccess(List<Ticket> tickets);
    
    /**
     * 车票查询出错时回调。
     * 
     * @param context 上下文对象。
     * @param reason 出错信息。
     */
    void onQueryError(Context context, String reason);
    
}
