/*
 * Hosts FeedbackFragment in R.id.fragment_container under a titled head bar.
 */
package com.mirazo.trainticket.feedback;

import android.os.Bundle;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    private FeedbackFragment feedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setLeftButton(null);
        setTilte(getString(R.string.feedback_and_advice));
        // On recreation the fragment manager restores the earlier fragment, so adding only when
        // there is no saved state keeps one copy on screen.
        if (savedInstanceState == null) {
            feedbackFragment = new FeedbackFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, feedbackFragment)
                    .commitAllowingStateLoss();
        }
    }
}
