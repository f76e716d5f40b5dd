/*
 * Callbacks: onSend receives a context and URL, onError an int code and message.
 */
package com.mirazo.trainticket.biz;

import android.content.Context;

public interface OnRequestSendListener {
    void onSend(Context context, String url);

    void onError(int code, String message);
}
