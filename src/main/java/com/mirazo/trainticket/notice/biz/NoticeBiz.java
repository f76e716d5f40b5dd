/*
 * Fetches the notice over Volley and passes it to a listener. requestNotice stores the listener,
 * builds a GET URL from NOTICE_URL plus the parameters from SecurityUtils.buildRequestParams, and
 * queues it on the shared request queue. This object is passed as the IRequest callback, so
 * onSuccess and onFailure come back here and forward to the stored listener. Network errors go
 * straight to the listener given to that call.
 */
package com.mirazo.trainticket.notice.biz;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirazo.R;
import com.mirazo.request.IRequest;
import com.mirazo.request.QmpJsonObjectRequest;
import com.mirazo.trainticket.QmpApplication;
import com.mirazo.trainticket.notice.bean.Notice;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the stored listener is replaced on every request, so only the latest
 * caller receives onSuccess or onError.
 */
public class NoticeBiz implements IRequest, INoticeBiz {
	private RequestQueue requestQueue;
	Context context;
	public static final String NOTICE_URL = "http://distribution.example/data/index?&ac=getNotice&";
	private OnNoticeGetListener listener;
	/**
	 * The context from the first getInstance call is kept and used for every later error message
	 * and resource lookup.
	 */
	private NoticeBiz(Context context) {
		requestQueue = QmpApplication.getRequestQueue(context);
		this.context = context;
	}

	public static NoticeBiz instance;

	public static NoticeBiz getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeBiz(context);
		}
		return instance;
	}
	/*
	 * @see
	 * com.mirazo.trainticket.notice.biz.INoticeBiz#requestNotice(com.mirazo.trainticket
	 * .notice.biz.OnNoticeGetListener)
	 */
	@Override
	public void requestNotice(final OnNoticeGetListener listener) {
		this.listener = listener;
		String url = NOTICE_URL + SecurityUtils.buildRequestParams();
		QmpJsonObjectRequest req = new QmpJsonObjectRequest(
				QmpJsonObjectRequest.Method.GET, url, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errorMsg = VolleyErrorHelper.getMessage(error, context);
						// Network errors reach the listener passed to this call, which the
						// anonymous class captures, not the stored field.
						listener.onError(context, errorMsg);
					}
				}, this);
		requestQueue.add(req);
	}

	@Override
	public void onSuccess(JSONObject response) {
		Notice notice = new Notice();
		try {
			JSONObject data = response.getJSONObject("data");
			notice.setTitle(data.getString("title"));
			notice.setUrl(data.getString("url"));
			listener.onSuccess(notice);
		} catch (JSONException ex) {
			// A body without data, title or url still reports onSuccess; any field not read before
			// the exception stays null.
			listener.onSuccess(notice);
		}
	}

	@Override
	public void onFailure(JSONObject response) {
		String msg = response.optString("msg");
		// An empty or missing message still tells the listener of the failure.
		listener.onError(context, TextUtils.isEmpty(msg) ? context.getString(R.string.generic_error) : msg);
	}
}
