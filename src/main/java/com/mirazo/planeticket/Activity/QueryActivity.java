/*
 * A screen that sets activity_query as its layout after BaseActivity's onCreate runs, with no
 * further logic of its own.
 */
package com.mirazo.planeticket.Activity;

import android.os.Bundle;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;

public class QueryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query);
    }
}
