// Stand-in for the WeChat (Tencent mm) open SDK (not served by any registry). A billing stand-in: there is no WeChat here, so a
// payment sent with sendReq is never reported as made. handleIntent reports nothing unless a
// test's own call has set the outcome of the last payment sent:
//     WXAPIFactory.setPayResultForTest(0);   // 0 = paid, -2 = cancelled, -1 = failed
// after which the next handleIntent hands the handler one PayResp with that errCode and the
// prepayId of that payment.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static PayReq lastPayReq;
    private static Integer testPayResult;

    /** Test hook: the outcome (errCode) of the last payment sent; only a test calls this. */
    public static synchronized void setPayResultForTest(int errCode) {
        testPayResult = errCode;
    }

    /** Test hook: the last payment the app sent, or null. */
    public static synchronized PayReq getLastPayReqForTest() {
        return lastPayReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static final class StandInApi implements IWXAPI {

        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                lastPayReq = (PayReq) req;
                testPayResult = null;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            PayResp resp;
            synchronized (WXAPIFactory.class) {
                if (lastPayReq == null || testPayResult == null) {
                    return false;
                }
                resp = new PayResp();
                resp.errCode = testPayResult;
                resp.prepayId = lastPayReq.prepayId;
                lastPayReq = null;
                testPayResult = null;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
