/*
 * Shows a fixed list of five FAQ entries as an accordion in which at most one answer is open.
 * Question holds a title, an answer and an expanded flag. QuestionListAdapter shares the
 * activity's list object, flips those flags when a title row is tapped, and calls
 * notifyDataSetChanged so getView redraws every row from the flags. All entries start collapsed,
 * with their answers read from string resources.
 */
package com.mirazo.trainticket.center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity {
    private ListView listView;
    private List<Question> questions;
    private QuestionListAdapter adapter;

    /**
     * Row state for one entry; in this file only the expanded flag changes after creation, and it
     * decides whether the answer is shown.
     */
    static final class Question {
        private String title;
        private String answer;
        private boolean expanded;

        public Question() {
        }

        public Question(String title, String answer, boolean expanded) {
            this.title = title;
            this.answer = answer;
            this.expanded = expanded;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }


    static final class QuestionListAdapter extends BaseAdapter {
        List<Question> questions;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int i) {
            return getQuestion(i);
        }

        /**
         * Keeps the given list object itself, so flag changes made here are also seen through the
         * activity's questions field.
         */
        public QuestionListAdapter(Context c, List<Question> feeds) {
            inflater = LayoutInflater.from(c);
            this.questions = feeds;
        }

        public int getCount() {
            return questions.size();
        }

        public Question getQuestion(int position) {
            return questions.get(position);
        }

        /**
         * Row ids are simply positions.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows inflate the layout and cache their four child views in a ViewHolder
            // tag; recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.question_item, parent, false);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.id_question_title_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.id_question_title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.id_question_icon);
                holder.answerText = (TextView) convertView.findViewById(R.id.id_question_answer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Question question = getQuestion(position);
            // The listener is set again on every bind because a recycled row may now show a
            // different question; it captures this position's Question.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening a closed entry first collapses every other one. With entry 0 open,
                    // tapping entry 2 closes 0 and then opens 2; tapping 2 again skips the loop
                    // and just closes it.
                    if (!question.isExpanded()) {
                        for (int i = 0; i < questions.size(); i++) {
                            if (questions.get(i).isExpanded()) {
                                questions.get(i).setExpanded(false);
                            }
                        }
                    }
                    question.setExpanded(!question.isExpanded() ? true : false);
                    // Redraws all rows, so both the closed entry and the newly opened one update.
                    notifyDataSetChanged();
                }
            });
            holder.titleText.setText(question.getTitle());
            // The icon's selected state follows the expanded flag.
            holder.iconView.setSelected(question.isExpanded());
            holder.answerText.setText(question.getAnswer());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous question's state.
            if(question.isExpanded()){
                holder.answerText.setVisibility(View.VISIBLE);
            }else{
                holder.answerText.setVisibility(View.GONE);
            }
            return convertView;
        }

        private static final class ViewHolder {
            public RelativeLayout titleLayout;
            public TextView titleText;
            public ImageView iconView;
            public TextView answerText;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);
        initViews();
        loadQuestions();
    }

    private void initViews() {
        setHeadBar("常见问题", null, -1, null);
        listView = (ListView) findViewById(R.id.id_question_list);
    }

    private void loadQuestions() {
        questions = new ArrayList<Question>();
        // All five entries start collapsed; titles are literals and answers come from string
        // resources.
        questions.add(new Question("取票说明", getResources().getString(R.string.collect_ticket), false));
        questions.add(new Question("退票说明", getResources().getString(R.string.refund_ticket), false));
        questions.add(new Question("退款说明", getResources().getString(R.string.refund_money), false));
        questions.add(new Question("改签说明", getResources().getString(R.string.change_ticket), false));
        questions.add(new Question("热点咨询", getResources().getString(R.string.hot_consult), false));
        adapter = new QuestionListAdapter(this, questions);
        listView.setAdapter(adapter);
    }
}
