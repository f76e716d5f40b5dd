package com.mirazo;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's load progress in the bar of FAQActivity and hides the bar at 100.
 */
class FaqWebChromeClient extends WebChromeClient {
	private final ProgressBar progressBar;

	FaqWebChromeClient(FAQActivity activity, ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			// At 100 the bar is hidden rather than filled, and this client never shows it again.
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setProgress(newProgress);
		}
	}
}
