/*
 * Describes one share target for a picker: an icon drawable resource, a display label and the
 * SHARE_MEDIA value handed on when it is chosen. The static allShares list is filled once at class
 * load with four entries in a fixed order (QQ, WEIXIN, WEIXIN_CIRCLE, SINA), and a grid built from
 * it shows them in that order. It is a public mutable ArrayList, so any caller that adds or
 * removes entries changes it for every user.
 */
package com.mirazo.umeng.share;

import com.mirazo.umeng_lib.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareBean {

    public static final List<ShareBean> allShares = new ArrayList<>();

    static {
        allShares.add(new ShareBean(R.drawable.umeng_socialize_qq_on,"QQ", SHARE_MEDIA.QQ));
        allShares.add(new ShareBean(R.drawable.umeng_socialize_wechat,"微信", SHARE_MEDIA.WEIXIN));
        allShares.add(new ShareBean(R.drawable.umeng_socialize_wxcircle,"朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE));
        allShares.add(new ShareBean(R.drawable.umeng_socialize_sina_on,"微博", SHARE_MEDIA.SINA));
    }

    private int iconResId;
    private String label;
    private SHARE_MEDIA media;

    /**
     * Leaves the icon at 0 and the label and media null, so the setters must fill them before the
     * bean is shown or its media is used.
     */
    public ShareBean() {

    }

    public ShareBean(int iconResId,String label,SHARE_MEDIA media) {
        this.iconResId = iconResId;
        this.label = label;
        this.media = media;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public void setMedia(SHARE_MEDIA media) {
        this.media = media;
    }
}
