// Stand-in for the Umeng feedback SDK's Conversation (the SDK is no longer served by any
// registry). The replies are kept in memory and in the app's preferences. sync() "sends" the
// user's unsent replies (they become "sent" and are saved) and answers on the main thread after
// the call returns; as there is no feedback server, no developer reply is ever received.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String PREFS = "umeng_feedback_standin";
    private static final String KEY_REPLIES = "replies";

    private static Conversation defaultConversation;

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String status = o.getString("status");
                // A send cut off by the process ending is sent again at the next sync.
                replies.add(new Reply(o.getString("content"), o.getString("reply_type"),
                        Reply.STATUS_SENDING.equals(status) ? Reply.STATUS_NOT_SENT : status, o.getLong("created_at")));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public static synchronized Conversation getDefault(Context context) {
        if (defaultConversation == null) {
            defaultConversation = new Conversation(context);
        }
        return defaultConversation;
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_USER_REPLY, Reply.STATUS_NOT_SENT, System.currentTimeMillis()));
        save();
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sending = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : replies) {
                if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENDING;
                    sending.add(reply);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Conversation.this) {
                    for (Reply reply : sending) {
                        reply.status = Reply.STATUS_SENT;
                    }
                    save();
                }
                if (listener != null) {
                    listener.onReceiveDevReply(new ArrayList<Reply>());
                    listener.onSendUserReply(sending);
                }
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("reply_type", reply.reply_type)
                        .put("status", reply.status).put("created_at", reply.created_at));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).commit();
    }
}
