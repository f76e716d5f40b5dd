// Stand-in for the Umeng feedback SDK's FeedbackAgent (the SDK is no longer served by any
// registry). There is no feedback server here: the conversation lives in the app's preferences
// (see model.Conversation); no developer replies ever arrive.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The stand-in records no audio. */
    public void closeAudioFeedback() {
    }

    /** The stand-in has no push channel for developer replies. */
    public void openFeedbackPush() {
    }

    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context);
    }

    public void sync() {
        getDefaultConversation().sync(null);
    }
}
