/*
 * Opens a payment page in a WebView by POSTing fields from the "payparams" map to that map's
 * "epayurl" entry. The progress bar follows page loading and is hidden at 100 percent. A link to
 * the Alipay app scheme is handed to the system when Alipay is installed, and the activity then
 * closes. Every other URL loads inside the WebView.
 */
package com.mirazo.trainticket.help12306;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mirazo.R;
import com.mirazo.trainticket.BaseActivity;
import com.mirazo.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class ChinaRailwayPayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exemptions);
		// Set before anything loads, so any way this screen closes reports RESULT_OK.
		setResult(Activity.RESULT_OK);
		@SuppressWarnings("unchecked")
		Map<String, String> payParams = (Map<String, String>) getIntent().getSerializableExtra("payparams");
		// The "payparams" extra must be present and hold "epayurl", or the activity fails here.
		String postURL = payParams.get("epayurl");
		
		setLeftButton(null);
		WebView webView = (WebView)findViewById(R.id.id_webview);
		final ProgressBar mProgress = (ProgressBar) findViewById(R.id.id_progress);
		
		webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, the bar is never shown again by this code for later page
                // loads.
                if (newProgress == 100) {
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setProgress(newProgress);
                }
            }
        });
		
		webView.setWebViewClient(new WebViewClient(){
            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both conditions must hold. Otherwise the URL falls through to the default
                // handling below.
                if (url.contains("alipays://platformapi/startApp") && AppUtils.isAlipayInstalled(ChinaRailwayPayActivity.this)) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    // Closing here reports RESULT_OK to the caller.
                    ChinaRailwayPayActivity.this.finish();
                }
                // The base WebViewClient returns false, so the WebView loads the URL itself,
                // including after an Alipay hand-off.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setUseWideViewPort(true); 
        webView.getSettings().setLoadWithOverviewMode(true); 
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true); 
        
	    // Builds a form body of name=value pairs joined by "&". Only tranData and merSignMsg are
	    // URL-encoded, and the other values are appended as they are. A missing plain value is
	    // appended as the text "null", while a missing tranData or merSignMsg makes URLEncoder
	    // throw a NullPointerException.
	    StringBuilder data = new StringBuilder();
	    try {
			data.append("interfaceName=").append(payParams.get("interfaceName")).append("&")
			.append("interfaceVersion=").append(payParams.get("interfaceVersion")).append("&")
			.append("tranData=").append(URLEncoder.encode(payParams.get("tranData"), "UTF-8")).append("&")
			.append("merSignMsg=").append(URLEncoder.encode(payParams.get("merSignMsg"), "UTF-8")).append("&")
			.append("appId=").append(payParams.get("appId")).append("&")
			.append("transType=").append(payParams.get("transType"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. If it
			// did, the partly built body would still be posted.
			e.printStackTrace();
		}
        // postUrl sends the bytes as a POST body to the payment URL.
        webView.postUrl(postURL, EncodingUtils.getBytes(data.toString(), "UTF-8"));
	}

}
