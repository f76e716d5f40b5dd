/*
 * Same screen shape as the exemptions page and the same layout, but with the FAQ title and a
 * different help page, loaded with JavaScript turned on.
 */
package com.mirazo.trainticket;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirazo.R;

public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exemptions);
        setHeadBar(getString(R.string.faq), null, -1, null);
        setLeftButton(null);

        WebView id_webview = (WebView) findViewById(R.id.id_webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.id_progress);
        id_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 moves the bar; 100 hides it for good.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // JavaScript is enabled before loadUrl so the first page load already runs its scripts.
        id_webview.getSettings().setJavaScriptEnabled(true);
        id_webview.loadUrl("http://www.trainticket.example/help/mobile");
    }
}
