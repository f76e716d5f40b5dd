/*
 * Application subclass that keeps process-wide state in static fields and starts two network calls
 * when the process starts. One request fetches a config object into config; the other loads a
 * remote page only to copy its Set-Cookie header into the cookies map, which buildCookieHeader
 * later turns back into a header string. Both go through the single Volley queue from
 * getRequestQueue. A push notification click handler opens an order detail screen when the message
 * carries an order id.
 */
package com.mirazo.trainticket;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirazo.bean.ConfigHelp;
import com.mirazo.request.BaseResponse;
import com.mirazo.request.IRequestNew;
import com.mirazo.request.QmpJsonObjectRequestNew;
import com.mirazo.trainticket.order.OrderDetailActivity;
import com.mirazo.utils.HttpsTrustManager;
import com.mirazo.utils.L;
import com.mirazo.utils.SecurityUtils;
import com.mirazo.utils.T;
import com.mirazo.utils.VolleyErrorHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class QmpApplication extends Application {

	/**
	 * Created on the first getRequestQueue call and shared by every caller afterwards.
	 */
	private static RequestQueue requestQueue;

	public static Map<String, String> extraHeaders;
	
	/**
	 * Filled by storeCookies, which runs on Volley's worker thread from parseNetworkResponse; a
	 * later value for the same name replaces the earlier one.
	 */
	public static Map<String, String> cookies = new HashMap<String, String>();
	
	// 默认没有登录
	public static LoginStatus loginStatus = LoginStatus.UnLogin;
	
	/**
	 * Null until the config request succeeds, and it stays null if that request fails or errors.
	 */
	public static ConfigHelp.Config config;
	
	@Override
	public void onCreate() {
		// Set before anything else runs, so logging is off for the whole process.
		L.enabled = false;
		
		super.onCreate();
		//umeng推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The handler field is already set here because field initializers run before onCreate.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
       
		String url = "http://distribution.trainticket.example/data/index?ac=config&" + SecurityUtils.buildRequestParams();
		QmpJsonObjectRequestNew jsonReq = new QmpJsonObjectRequestNew(url, ConfigHelp.class, new IRequestNew() {
 
            @Override
            public void onSuccess(BaseResponse response) {
                // The cast holds because the request was built with ConfigHelp.class as its
                // response type.
                config = ((ConfigHelp)response).getConfig();
            }
 
            @Override
            public void onFailure(BaseResponse response) {
                String message = response.getMsg();
                T.showShortToast(getApplicationContext(), message);
            }
 
            @Override
            public void onError(VolleyError error) {
                T.showShortToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
 
        });
		
		//获取session和cookie
		StringRequest stringReq = new StringRequest(Request.Method.GET, "https://kyfw.12306.cn/otn/leftTicket/init",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShortToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
					}
				}) {
			// Overridden to reach the raw response headers. The body is dropped by the empty
			// onResponse, so this request exists only for its cookies.
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				//得到session、cookie等
				String cookieValue = response.headers.get("Set-Cookie");
				storeCookies(cookieValue);
				return super.parseNetworkResponse(response);
			}
		};
		
		// This local name hides the static field but refers to the same shared queue.
		RequestQueue requestQueue = getRequestQueue(this);
		requestQueue.add(jsonReq);
		HttpsTrustManager.install();
        requestQueue.add(stringReq);
	}

	public static void storeCookies(String cookieValue) {

		// A missing or empty header leaves the map unchanged.
		if (TextUtils.isEmpty(cookieValue)) {
			return;
		}

		// Example: "a=1;b=2;HttpOnly" splits into three parts. a→1 and b→2 are stored, while
		// HttpOnly has no '=' and is skipped.
		String[] arr = cookieValue.split(";");
		String[] arr2;
		for (String temp : arr) {
			arr2 = temp.split("=");
			// 跳过没有值的属性，如HttpOnly
			if (arr2.length < 2) {
				continue;
			}
			cookies.put(arr2[0], arr2[1]);
		}
	}

	public static String buildCookieHeader() {
		StringBuffer sb = new StringBuffer();

		// Joins every stored pair as name=value followed by a semicolon, e.g. "a=1;b=2;" for the
		// example above, in HashMap iteration order; an empty map gives an empty string.
		Set<Entry<String, String>> set = cookies.entrySet();
		Iterator<Entry<String, String>> iterator = set.iterator();
		Entry<String, String> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
		}

		return sb.toString();
	}
	
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            L.logInfo(msg.extra.toString());
            // Only messages whose extras carry order_id open a screen; the id is passed as "id",
            // with "from" set to "push".
            if (msg.extra.containsKey("order_id")) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                // NEW_TASK is required because the activity is started from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", msg.extra.get("order_id"));
                intent.putExtra("from", "push");
                startActivity(intent);
            }
        }
    };
	
	/**
	 * Returns a Volley request queue for creating network requests
	 * 
	 * @param context application context
	 **/
	public static synchronized RequestQueue getRequestQueue(Context context) {
		// Synchronized so that concurrent first calls cannot create two queues; the context
		// matters only on the first call.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}
}
