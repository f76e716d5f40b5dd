/*
 * Maps Volley error types to Chinese messages for the user, with "未知错误" for anything else,
 * including null.
 */
package com.mirazo.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/**
 * Turns a Volley error into a text for the user.
 */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "网络连接超时，请稍后重试";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络不可用，请检查网络连接";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            return "服务器繁忙，请稍后重试";
        } else if (error instanceof ParseError) {
            return "数据解析错误";
        }
        return "未知错误";
    }
}
