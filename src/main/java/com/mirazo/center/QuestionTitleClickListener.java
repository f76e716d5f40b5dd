package com.mirazo.center;

import android.view.View;

import com.mirazo.center.QuestionActivity.QuestionAdapter;
import com.mirazo.center.QuestionActivity.QuestionItem;

/**
 * A tap on a question's title opens it and closes every other one; a tap on an open question
 * closes it.
 */
class QuestionTitleClickListener implements View.OnClickListener {
	private final QuestionAdapter adapter;
	private final QuestionItem item;

	QuestionTitleClickListener(QuestionAdapter adapter, QuestionItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The others are closed only when opening, so at most one question is open at a time.
		if (!item.isExpanded()) {
			for (int i = 0; i < adapter.items.size(); i++) {
				if (adapter.items.get(i).isExpanded()) {
					adapter.items.get(i).setExpanded(false);
				}
			}
		}
		// Toggles the item: an open one closes and a closed one opens.
		item.setExpanded(!item.isExpanded());
		// Redraws the list so that every changed item shows its new state.
		adapter.notifyDataSetChanged();
	}
}
