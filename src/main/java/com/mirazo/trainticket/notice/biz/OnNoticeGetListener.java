/*
 * Callback pair that receives either the parsed Notice or an error message with a context.
 */
package com.mirazo.trainticket.notice.biz;

import android.content.Context;

import com.mirazo.trainticket.notice.bean.Notice;

public interface OnNoticeGetListener {
	void onSuccess(Notice notice);

	void onError(Context context, String msg);
}
