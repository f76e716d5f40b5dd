/*
 * Sends the coupon query over the application's shared Volley queue, and the caller's IRequestNew
 * listener receives the response parsed as CouponsHelp.
 */
package com.mirazo.trainticket.coupons.biz;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.mirazo.request.IRequestNew;
import com.mirazo.request.QmpJsonObjectRequestNew;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.coupons.bean.CouponsHelp;
import com.mirazo.utils.SecurityUtils;

public class CouponsBiz implements ICouponsBiz {
    /**
     * 优惠券网络请求地址
     */
    public static final String COUPONS_URL = "http://distribution.example/data/index?ac=Coupons" +
            "&cur_user_id=%s";
    private Context context;
    private RequestQueue requestQueue;

    public CouponsBiz(Context context) {
        this.context = context;
        this.requestQueue = QmpApplication.getRequestQueue(this.context);
    }

    @Override
    public void queryCoupons(String userId, IRequestNew listener) {
        StringBuilder builder = new StringBuilder();
        // The user id fills the single %s, then "&" and the output of
        // SecurityUtils.buildRequestParams are appended: user id 42 gives "...cur_user_id=42&"
        // followed by those parameters.
        builder.append(String.format(COUPONS_URL, userId)).append("&").append(SecurityUtils.buildRequestParams());
        QmpJsonObjectRequestNew request = new QmpJsonObjectRequestNew(builder.toString(), CouponsHelp.class, listener);
        requestQueue.add(request);
    }
}
