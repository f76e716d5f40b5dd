// Stand-in for the Umeng push SDK's UMessage (the SDK is not served by any registry): one pushed
// message, with what to do when it is tapped (after_open) and the sender's extra key/values.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String after_open = NOTIFICATION_GO_APP;

    public Map<String, String> extra = new HashMap<String, String>();
}
