package com.mirazo.event;

import com.mirazo.trainticket.help12306.biz.ILoginSucceed;

/**
 * Pairs the ILoginSucceed callback with an untyped payload; callers must cast getTag themselves.
 */
public class SendLoginSucceedCallBackEvent {
    private ILoginSucceed loginSucceed;
    private Object data;
    public SendLoginSucceedCallBackEvent(ILoginSucceed loginSucceed,Object data)
    {
        this.loginSucceed=loginSucceed;
        this.data=data;
    }

    public ILoginSucceed getLoginSucceed() {
        return loginSucceed;
    }

    public Object getTag() {
        return data;
    }
}
