/*
 * Guide screen that installs a key-down listener returning true for the back key and false for
 * every other key.
 */
package com.mirazo.trainticket;

import android.os.Bundle;
import android.view.KeyEvent;

public class GuideActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		mKeyDownListener = new OnKeyDownListener() {
            @Override
            public boolean handleKeyDown(int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
	}
}
