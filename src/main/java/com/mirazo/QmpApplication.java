package com.mirazo;

import android.app.Application;
import android.content.Context;

import com.mirazo.bean.ConfigHelp;
import com.mirazo.http.GsonRequest;
import com.mirazo.utils.ApiUtils;
import com.umeng.message.i;

/**
 * Requests the remote config once per process start, with the common API query parameters
 * appended.
 */
public class QmpApplication extends Application {

	private static com.a.a.p requestQueue;
	public static ConfigHelp.Config config;

	@Override
	public void onCreate() {
		super.onCreate();
		// 友盟推送
		i.a(this).b(messageHandler);

		String url = "http://distribution.shuttle.example/data/index?ac=config&" + ApiUtils.buildQueryParams();
		GsonRequest request = new GsonRequest(
				url, ConfigHelp.class, new ConfigResponseListener(
						this));
		com.a.a.p queue = getRequestQueue(this);
		queue.a(request);
		queue.a();
	}

	/**
	 * Lazily creates one queue per process. Only the context passed on the first call is used to
	 * build it.
	 */
	public static synchronized com.a.a.p getRequestQueue(Context c) {
        if (requestQueue == null) {
            requestQueue = com.a.a.a.ab.a(c);
        }
        return requestQueue;
    }
	
	
	private com.umeng.message.x messageHandler = new PushMessageHandler(this);

	public static final String APP_NAME = "QMP";
}
