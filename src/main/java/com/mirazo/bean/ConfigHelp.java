/*
 * Gson model for a server reply whose JSON member "data" becomes the inner Config, which holds a
 * ticket URL, a coupons flag, a count and an enable flag. Config's field names carry no
 * @SerializedName, so each must match its JSON key exactly. A key absent from the reply leaves its
 * field at the Java default: null, false or 0.
 */
package com.mirazo.bean;

import com.google.gson.annotations.SerializedName;
import com.mirazo.request.BaseResponse;

public class ConfigHelp extends BaseResponse {

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * The JSON key "data", not "config", fills this field, so the payload is reached only through
     * getConfig.
     */
    @SerializedName("data")
    private Config config;

    public class Config {
        private String cLeftTicketUrl;
        private boolean coupons;
        private int leftTicketNO;
        private boolean qumaiyaEnable;

        public Config() {

        }

        public String getcLeftTicketUrl() {
            return cLeftTicketUrl;
        }

        public void setcLeftTicketUrl(String cLeftTicketUrl) {
            this.cLeftTicketUrl = cLeftTicketUrl;
        }

        public boolean isCoupons() {
            return coupons;
        }

        public void setCoupons(boolean coupons) {
            this.coupons = coupons;
        }

        public int getLeftTicketNO() {
            return leftTicketNO;
        }

        public void setLeftTicketNO(int leftTicketNO) {
            this.leftTicketNO = leftTicketNO;
        }

        public boolean isQumaiyaEnable() {
            return qumaiyaEnable;
        }

        public void setQumaiyaEnable(boolean qumaiyaEnable) {
            this.qumaiyaEnable = qumaiyaEnable;
        }
    }

}
