package com.mirazo;

import android.os.Bundle;

import com.mirazo.trainticket.BaseActivity;

public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mKeyDownListener is a field inherited from BaseActivity.
		mKeyDownListener = new GuideHandler(this);
	}

}
