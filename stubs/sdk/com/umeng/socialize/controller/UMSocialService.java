// Stand-in for the Umeng social share SDK (not served by any registry). It holds what is to be shared; postShare cannot reach any
// sharing app or site here, so it answers, on the main thread, with a failure code (never 200).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    /** Not 200: no platform to share to is reachable. */
    private static final int CODE_NOT_SHARED = 40000;

    private final SocializeConfig config = new SocializeConfig();
    private UMediaObject shareMedia;
    private String shareContent;
    private String appWebSite;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Nothing set here is ever sent or read; the real service posts this content to the platform.
     */
    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setAppWebSite(String url) {
        appWebSite = url;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, CODE_NOT_SHARED, new SocializeEntity());
            }
        });
    }
}
