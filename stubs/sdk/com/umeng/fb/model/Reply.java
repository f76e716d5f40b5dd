// Stand-in for the Umeng feedback SDK's Reply (the SDK is no longer served by any registry): one
// message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";
    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String reply_type;
    public String status;
    public long created_at;

    Reply(String content, String replyType, String status, long createdAt) {
        this.content = content;
        this.reply_type = replyType;
        this.status = status;
        this.created_at = createdAt;
    }
}
