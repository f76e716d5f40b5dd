package com.mirazo.trainticket.ticket.biz;

import java.util.Map;

/**
 * 提交订单结果监听器。
 *
 */
public interface OnOrderSubmitListener {
    
    /**
     * 提交订单结果回调。
     */
    void onSubmitResult(int operation, String reason, Map<String, String> params);
    
}
