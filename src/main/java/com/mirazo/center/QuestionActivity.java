/*
 * Lists frequently asked questions as collapsible rows. initData builds five fixed items from
 * string resources, all collapsed, and hands that list to an adapter that draws a title, an icon
 * and an answer for each row. An item's expanded flag decides both whether its answer shows and
 * whether its icon is selected. The title click listener receives the adapter and the item, so
 * this state lives in the items, not in the recycled row views.
 */
package com.mirazo.center;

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
	
	private ListView questionList;
	private List<QuestionItem> questions;
	private QuestionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		initViews();
		// initViews must run first, because setAdapter at the end of initData needs questionList
		// to be found already.
		initData();
	}
	
	private void initViews() {
		setHeadBar("常见问题", null, -1, null);
		questionList = (ListView) findViewById(R.id.id_question_list);
	}
	
	private void initData() {
		questions = new ArrayList<QuestionItem>();
		questions.add(new QuestionItem("取票说明", getResources().getString(R.string.collect_ticket), false));
		questions.add(new QuestionItem("退票说明", getResources().getString(R.string.refund_ticket), false));
		questions.add(new QuestionItem("退款说明", getResources().getString(R.string.refund_money), false));
		questions.add(new QuestionItem("改签说明", getResources().getString(R.string.change_ticket), false));
		questions.add(new QuestionItem("热点咨询", getResources().getString(R.string.hot_consult), false));
		
		adapter = new QuestionAdapter(this, questions);
		questionList.setAdapter(adapter);
	}
	
	static final class QuestionItem {
		
		private String title;
		private String answer;
		/**
		 * Read again on every getView call; changing it alone redraws nothing, and a row only
		 * reflects the new value the next time getView binds it.
		 */
		private boolean expanded;
		
		public QuestionItem() {
			super();
		}

		public QuestionItem(String title, String answer, boolean expanded) {
			super();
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
	
	static final class QuestionAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		/**
		 * Holds the very list the activity built, not a copy, so changes made through either
		 * reference are seen by both.
		 */
		List<QuestionItem> items;
		
		public QuestionAdapter(Context context, List<QuestionItem> questionItems) {
			inflater = LayoutInflater.from(context);
			items = questionItems;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		public QuestionItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a fresh row is inflated once and its child views are cached in a
			// ViewHolder tag, so later binds skip findViewById.
			if(null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.question_item, parent, false);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.id_question_title_layout);
				holder.titleText = (TextView) convertView.findViewById(R.id.id_question_title);
				holder.iconView = (ImageView) convertView.findViewById(R.id.id_question_icon);
				holder.answerText = (TextView) convertView.findViewById(R.id.id_question_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final QuestionItem item = getItemAt(position);
			// A new listener is attached on every bind because a recycled row may last have shown
			// another item; keeping the old listener would act on the wrong question.
			holder.titleLayout.setOnClickListener(new QuestionTitleClickListener(this, item));
			holder.titleText.setText(item.getTitle());
			holder.iconView.setSelected(item.isExpanded());
			holder.answerText.setText(item.getAnswer());
			// Both branches are needed, since a recycled row may still show an answer from an
			// expanded item, so a collapsed item must hide it explicitly.
			if(item.isExpanded()) {
				holder.answerText.setVisibility(View.VISIBLE);
			} else {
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
}
