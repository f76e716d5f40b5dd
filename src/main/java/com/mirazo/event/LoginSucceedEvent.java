/*
 * Wraps a SendLoginSucceedCallBackEvent in its own event type and hands it back unchanged through
 * getCallBackEvent.
 */
package com.mirazo.event;

public class LoginSucceedEvent {
    private SendLoginSucceedCallBackEvent callBackEvent;
    public LoginSucceedEvent(SendLoginSucceedCallBackEvent callBackEvent)
    {
        this.callBackEvent=callBackEvent;
    }
    public SendLoginSucceedCallBackEvent getCallBackEvent() {
        return callBackEvent;
    }
}
