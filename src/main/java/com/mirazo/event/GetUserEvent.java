/*
 * Carries one User as an event payload, readable through getUser.
 */
package com.mirazo.event;

import com.mirazo.trainticket.user.bean.User;

public class GetUserEvent {
    private User user;

    public GetUserEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
