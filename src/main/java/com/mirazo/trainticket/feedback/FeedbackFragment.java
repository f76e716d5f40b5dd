/*
 * Runs a feedback chat screen on the default Conversation of the Umeng FeedbackAgent. Sent text is
 * added to the conversation locally, shown through ReplyAdapter and then synced. While the
 * fragment is resumed, a Timer posts MSG_SYNC to SyncHandler, which calls sync on the handler's
 * thread. The SyncListener callbacks redraw only when the reply count has grown past replyCount.
 * Unsent text survives recreation through the saved instance state.
 */
package com.mirazo.trainticket.feedback;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mirazo.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, SyncListener {
    private static final String KEY_CONTENT = "KEY_FEEDBACK_CONTENT";

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private EditText contentInput;
    private Button sendButton;

    private ReplyAdapter adapter;
    private FeedbackAgent agent;
    private Timer timer;

    private Conversation conversation;

    /**
     * Number of replies last drawn by a sync callback; it starts at 0, so the first callback with
     * any reply redraws.
     */
    private int replyCount = 0;
    /**
     * Created with the fragment, so it delivers messages on the looper of the thread that
     * constructed the fragment.
     */
    SyncHandler syncHandler = new SyncHandler(this);
    /**
     * Polling period in milliseconds: 10000 means one sync every 10 seconds.
     */
    private int refreshInterval = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = new FeedbackAgent(getActivity());
        agent.closeAudioFeedback();
        agent.openFeedbackPush();
        // conversation must be set here, before onCreateView, because initViews passes it to the
        // adapter.
        conversation = agent.getDefaultConversation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_feedback, container, false);
        // initViews assigns contentInput, so it must run before the draft is restored below.
        initViews(rootView);
        /* 恢复之前保存的反馈信息 */
        if (null != savedInstanceState && savedInstanceState.containsKey(KEY_CONTENT)) {
            String content = savedInstanceState.getString(KEY_CONTENT);
            contentInput.setText(content);
        }
        return rootView;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_frag_feedback);
        listView = (ListView) view.findViewById(R.id.listView_frag_feedback_list);
        contentInput = (EditText) view.findViewById(R.id.editText_frag_feedback_content);
        sendButton = (Button) view.findViewById(R.id.button_frag_feedback_send);

        refreshLayout.setColorSchemeResources(R.color.common_primary);
        sendButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ReplyAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.updateReplies(conversation);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the unsent text so onCreateView can put it back.
        savedInstanceState.putString(KEY_CONTENT, contentInput.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_frag_feedback_send:
                String content = contentInput.getText().toString();
                // The text is read before the field is cleared, the field is cleared even when
                // empty, and empty text is never sent. replyCount is not changed here, so a later
                // callback still redraws once the list has grown.
                contentInput.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    conversation.addUserReply(content);
                    adapter.updateReplies(conversation);
                    scrollToLatest();
                    syncConversation();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        syncConversation();
    }

    @Override
    public void onReceiveDevReply(List<Reply> replies) {
        if (conversation.getReplyList().size() > replyCount) {
            adapter.updateReplies(conversation);
            scrollToLatest();
            replyCount = conversation.getReplyList().size();
        }
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        // Unlike onReceiveDevReply, this callback also ends the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
        if (conversation.getReplyList().size() > replyCount) {
            adapter.updateReplies(conversation);
            scrollToLatest();
            replyCount = conversation.getReplyList().size();
        }
    }

    private void syncConversation() {
        conversation.sync(this);
    }

    private void scrollToLatest() {
        if (adapter.getCount() > 0) {
            // Targets position getCount(), one past the last index (3 rows give position 3).
            listView.smoothScrollToPosition(adapter.getCount());
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    private void startPolling() {
        // Stopping first means a second onResume never leaves two timers running.
        stopPolling();
        timer = new Timer();
        // A delay of 0 syncs right away on resume. The period is read once here, so
        // setRefreshInterval takes effect only on the next startPolling.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the sync is handed to
                // syncHandler instead of being called directly.
                Message msg = new Message();
                msg.what = SyncHandler.MSG_SYNC;
                syncHandler.sendMessage(msg);
            }
        }, 0, refreshInterval);
    }

    private void stopPolling() {
        if (null != timer) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so the field is nulled and startPolling
            // builds a new one.
            timer = null;
        }
    }

    static final class SyncHandler extends Handler {
        public static final int MSG_SYNC = 1;
        private FeedbackFragment fragment;

        public SyncHandler(FeedbackFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_SYNC is acted on; other codes are ignored.
            switch (msg.what) {
                case MSG_SYNC:
                    fragment.syncConversation();
                    break;
            }
        }
    }

}
