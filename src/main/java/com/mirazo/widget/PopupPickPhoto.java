/*
 * Shows a full-window popup offering camera, gallery and cancel choices and forwards the choice to
 * an OnButtonClickListener. Every registered click dismisses the popup first. Only the camera and
 * gallery views then call the listener, so cancel and the container just close it.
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

public class PopupPickPhoto extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	
	private LinearLayout container;
	
	private TextView cameraButton;
	
	private TextView galleryButton;
	
	private TextView cancelButton;
	
	private OnButtonClickListener listener;
	
	public PopupPickPhoto(Activity activity, OnButtonClickListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
			this.setAnimationStyle(R.style.popup_animation);
			this.setFocusable(true);
			this.setTouchable(true);
			this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// With the height at MATCH_PARENT and a click listener on the container, a tap on the
		// container closes the popup like cancel.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = LayoutInflater.from(activity).inflate(R.layout.pick_photo, null);
		setContentView(view);
		container = (LinearLayout) view.findViewById(R.id.id_parent);
		cameraButton = (TextView) view.findViewById(R.id.id_camera);
		galleryButton = (TextView) view.findViewById(R.id.id_gallery);
		cancelButton = (TextView) view.findViewById(R.id.id_cancel);
		
		container.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	public void show() {
		this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Dismissing before the switch closes the window for every click, including when the
		// listener is null; the callbacks run after it is gone.
		this.dismiss();
		switch (v.getId()) {
		
			case R.id.id_camera:
				// A null listener is allowed, and then the choice only closes the popup.
				if (listener != null) listener.onCameraClick();
				break;
				
			case R.id.id_gallery:
				if (listener != null) listener.onGalleryClick();
				break;
			
		}
	}
	
	public interface OnButtonClickListener {
		void onCameraClick();
		void onGalleryClick();
	}
	
}
