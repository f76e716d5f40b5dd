// Stand-in for the WeChat (Tencent mm) open SDK (not served by any registry): what receives WeChat's answers (the app's pay result screen).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
