/*
 * Process-wide setup: registers the push-notification click handler and sends a config request
 * through the shared Volley queue. The response is parsed into ConfigHelp and delivered to
 * ConfigResponseListener. getRequestQueue builds that queue lazily and returns the same instance
 * afterwards.
 */
package com.mirazo;

import android.app.Application;
import android.content.Context;

import com.mirazo.bean.ConfigHelp;
import com.mirazo.http.GsonRequest;
import com.mirazo.utils.ApiUtils;
import com.umeng.message.PushAgent;

public class QmpApplication extends Application {

	private static com.android.volley.RequestQueue requestQueue;
	public static ConfigHelp.Config config;

	@Override
	public void onCreate() {
		super.onCreate();
		// 友盟推送
		PushAgent.getInstance(this).setNotificationClickHandler(messageHandler);

		String url = "http://distribution.shuttle.example/data/index?ac=config&" + ApiUtils.buildQueryParams();
		GsonRequest request = new GsonRequest(
				url, ConfigHelp.class, new ConfigResponseListener(
						this));
		com.android.volley.RequestQueue queue = getRequestQueue(this);
		queue.add(request);
		queue.start();
	}

	/**
	 * Synchronized so that concurrent first calls build only one queue; only the context given on
	 * the first call is used.
	 */
	public static synchronized com.android.volley.RequestQueue getRequestQueue(Context c) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(c);
        }
        return requestQueue;
    }
	
	
	/**
	 * Field initialisers run during construction, before onCreate, so this is non-null when
	 * onCreate registers it even though it is declared below.
	 */
	private com.umeng.message.UmengNotificationClickHandler messageHandler = new PushMessageHandler(this);

	public static final String APP_NAME = "QMP";
}
