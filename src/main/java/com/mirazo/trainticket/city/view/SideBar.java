package com.mirazo.trainticket.city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Index bar beside the city list: "热" (hot cities) and the letters A to Z from top to bottom.
 * Touching or sliding over it reports the letter under the finger and shows it in the text view
 * given to setTextView while the finger is down.
 */
public class SideBar extends View {
	/**
	 * The order here is the top-to-bottom order on screen, and each entry gets an equal share of
	 * the height.
	 */
	private static final String[] letters = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no entry is under the finger; otherwise it is an index into letters.
	 */
	private int choose = -1; // 选中的字母
	private Paint paint = new Paint();
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Example: a 540 px bar with 27 entries gives 20 px each, a text size of 14 and a baseline
		// 16 px into each slot.
		float singleHeight = (float) height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(singleHeight * 0.7f);
			paint.setColor(i == choose ? Color.parseColor("#1e88e5") : Color.parseColor("#757575"));
			float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// reset clears the paint on every pass, so each setting above has to be applied inside
			// the loop.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: y = 100 on a 540 px bar gives 100 / 540 × 27 = 5, which is "E".
		final int action = event.getAction();
		// The letter under the finger: the bar's height is split evenly among the letters.
		final int c = (int) (event.getY() / getHeight() * letters.length);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#33000000"));
			// The listener fires only when the index changes and is inside the bar; a finger
			// dragged past either end keeps the last letter.
			if (choose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (textDialog != null) {
					textDialog.setText(letters[c]);
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
		}
		// The event is always consumed, so the later moves and the up come here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
