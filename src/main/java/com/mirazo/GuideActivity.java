package com.mirazo;

import android.os.Bundle;

public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler is a field inherited from BaseActivity.
		handler = new GuideHandler(this);
	}

}
