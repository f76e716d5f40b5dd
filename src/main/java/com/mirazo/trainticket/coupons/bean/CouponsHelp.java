package com.mirazo.trainticket.coupons.bean;

import com.google.gson.annotations.SerializedName;
import com.mirazo.request.BaseResponse;

import java.util.List;

/**
 * Reply of the coupon query (ac=Coupons); Gson fills the list from the "data" key, as ConfigHelp's
 * config.
 */
public class CouponsHelp extends BaseResponse {

    /**
     * The annotation, not the field name, ties this list to the "data" key, so only changing it
     * breaks parsing.
     */
    @SerializedName("data")
    private List<Coupons> couponsList;

    public List<Coupons> getCouponsList() {
        return couponsList;
    }
}
