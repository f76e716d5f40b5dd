// Stand-in for the Umeng social share SDK (not served by any registry): the Tencent Weibo sign-in handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

    public TencentWBSsoHandler() {
        super(5669);
    }
}
