/*
 * A popup with two caller-labelled buttons and a cancel, shown at the bottom of an activity's
 * window; any tap on it closes it, and only the two labelled buttons reach the listener.
 */
package com.mirazo.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirazo.R;

/**
 * Bottom sheet with two choices and a cancel, in the manner of PopupPickPhoto; the two button
 * texts are given by the caller.
 */
public class PopupPickWay extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	
	private LinearLayout container;
	
	private TextView button1;
	
	private TextView button2;
	
	private TextView cancelButton;
	
	private OnButtonClickListener listener;
	
	public PopupPickWay(Activity activity, OnButtonClickListener listener, String btn1Text, String btn2Text) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.setAnimationStyle(R.style.popup_animation);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// With MATCH_PARENT on both sides the popup covers the whole window, so the container
		// around the buttons catches every tap that misses them.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_pick_way, null);
		setContentView(view);
		container = (LinearLayout) view.findViewById(R.id.id_parent);
		button1 = (TextView) view.findViewById(R.id.id_button1);
		button2 = (TextView) view.findViewById(R.id.id_button2);
		cancelButton = (TextView) view.findViewById(R.id.id_cancel);
		button1.setText(btn1Text);
		button2.setText(btn2Text);
		
		// Because the container fills the popup, a tap beside the buttons reaches onClick and
		// closes the popup the same way cancel does.
		container.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	public void show() {
		// The decor view only anchors the popup to the activity's window; Gravity.BOTTOM with zero
		// offsets places the content at the bottom edge.
		this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Dismissal comes before the switch for every view, so the container and the cancel
		// button, which match no case, just close the popup.
		this.dismiss();
		switch (v.getId()) {
		
			case R.id.id_button1:
				// listener may be null, and then a button only closes the popup.
				if (listener != null) listener.OnButton1Click();
				break;
				
			case R.id.id_button2:
				if (listener != null) listener.OnButton2Click();
				break;
			
		}
	}
	
	/**
	 * Called after the popup has been dismissed; cancel and taps outside the buttons call neither
	 * method.
	 */
	public interface OnButtonClickListener {
		void OnButton1Click();
		void OnButton2Click();
	}
	
}
