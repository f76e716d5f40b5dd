package com.mirazo.trainticket.coupons.biz;

import android.content.Context;

import com.mirazo.trainticket.coupons.bean.Coupons;

import java.util.List;

/**
 * Callbacks for a coupon query: a message to show, the result list, or an error code with its
 * text.
 */
public interface OnCouponsQueryListener {

    /**
     * 查询红包返回信息
     *
     * @param context ctx
     * @param msg     msg
     */
    void onQueryMessage(Context context, String msg);

    /**
     * 查询优惠结果
     *
     * @param couponses couponses
     */
    void onQueryResult(List<Coupons> couponses);

    /**
     * 查询优惠出错
     *
     * @param errorCode errorCode
     * @param errorMsg  msg
     */
    void onQueryError(int errorCode, String errorMsg);
}
