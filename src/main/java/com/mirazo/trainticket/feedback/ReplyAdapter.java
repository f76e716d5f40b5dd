/*
 * Mirrors a Conversation's reply list for the feedback ListView. Rows are split into two view
 * types, so a recycled row always has the layout its reply needs. Each updateReplies call takes a
 * fresh copy of the replies, and the adapter shows that snapshot until the next call. Each row
 * shows the content, send-status views for non-dev replies, and a date line where the gap rule
 * holds.
 */
package com.mirazo.trainticket.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.utils.TimeUtil;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the conversation's replies. A reply whose reply_type equals "dev_reply" uses the dev
 * layout, and every other reply uses the user layout.
 */
public class ReplyAdapter extends BaseAdapter {
    /**
     * getItemViewType returns only TYPE_USER and TYPE_DEV, which stay within
     * 0..getViewTypeCount()-1 as ListView requires.
     */
    private final int TYPE_USER = 0, TYPE_DEV = 1, TYPE_OTHER = 2;
    private Context context;
    private final List<Reply> replies = new ArrayList<Reply>();

    public ReplyAdapter(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply reply = getReply(position);
        if (null == convertView) {
            // The layout is picked here only for a fresh view; a reused convertView already
            // matches because getItemViewType applies the same "dev_reply" test.
            if ("dev_reply".equals(reply.reply_type)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feedback_reply_dev, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feedback_reply_user, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.textView_listItem_feedBack_reply_content);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_listItem_feedBack_reply);
            holder.failedIcon = (ImageView) convertView.findViewById(R.id.imageView_listItem_feedBack_reply_failed);
            holder.dateView = (TextView) convertView.findViewById(R.id.textView_listItem_feedBack_reply_date);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.contentView.setText(reply.content);
        // Dev rows skip the progress bar and failed icon. For other rows each is set visible or
        // gone every time, so recycled rows drop old state: "not_sent" shows the failed icon,
        // "sending" shows the progress bar, and any other status hides both.
        if (!"dev_reply".equals(reply.reply_type)) {
            if ("not_sent".equals(reply.status)) {
                holder.failedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failedIcon.setVisibility(View.GONE);
            }
            if ("sending".equals(reply.status)) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        // The date shows on the first row, and on any row whose created_at is at least
        // 30 * 60 * 1000 = 1,800,000 above the previous row's created_at.
        if (position == 0) {
            holder.dateView.setText(TimeUtil.formatRelativeTime(reply.created_at, null));
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            Reply preReply = getReply(position - 1);
            // A gap of 1,800,000 shows the date and 1,799,999 hides it. The view is hidden
            // explicitly because a recycled row keeps its last visibility.
            if (reply.created_at - preReply.created_at >= 30 * 60 * 1000) {
                holder.dateView.setText(TimeUtil.formatRelativeTime(reply.created_at, null));
                holder.dateView.setVisibility(View.VISIBLE);
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return getReply(position);
    }

    public Reply getReply(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "dev_reply".equals(getReply(position).reply_type) ? TYPE_DEV : TYPE_USER;
    }

    public void updateReplies(Conversation conversation) {
        // Clears, then copies, so the adapter never holds the conversation's own list object.
        replies.clear();
        replies.addAll(conversation.getReplyList());
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView contentView;
        public ProgressBar progressBar;
        public ImageView failedIcon;
        public TextView dateView;
    }

}
