package com.mirazo.request;

/**
 * Common part of the app server's replies: status (200 means OK) and msg.
 */
public class BaseResponse {
    /**
     * Gson fills both fields from the reply; status 200 means success.
     */
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
