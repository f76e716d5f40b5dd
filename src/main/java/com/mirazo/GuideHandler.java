package com.mirazo;

import android.view.KeyEvent;

import com.mirazo.trainticket.BaseActivity;

/**
 * Key listener of GuideActivity: swallows BACK, lets every other key through.
 */
class GuideHandler implements BaseActivity.OnKeyDownListener {

	GuideHandler(GuideActivity activity) {
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// True only for BACK, so BACK is the only key reported as handled.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
