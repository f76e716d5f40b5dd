/*
 * Shows the web page whose address arrives in the "url" intent extra, with JavaScript enabled and
 * a progress bar that tracks loading.
 */
package com.mirazo.trainticket;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mirazo.R;

public class CommonWebShowAcitivity extends BaseActivity {
    @Override // com.mirazo.trainticket.BaseActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.exemptions);
        // Default back button: finish with the backward slide.
        setLeftButton(null);
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.id_webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.id_progress);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and since nothing shows it again, later loads in this
                // view show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Called after the client is set, so the first load reports progress.
        webView.loadUrl(url);
    }
}
