/*
 * Starts a coupon query for one user id and reports through the listener.
 */
package com.mirazo.trainticket.coupons.biz;

import com.mirazo.request.IRequestNew;

public interface ICouponsBiz {

    void queryCoupons(String userId, IRequestNew listener);

}
