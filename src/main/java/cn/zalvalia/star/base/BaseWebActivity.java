/*
 * Gives subclasses a WebView with JavaScript on. initWebView returns it and leaves storing it, for
 * example in mWebView, to the caller.
 */
package cn.zalvalia.star.base;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面的基类: the page's links open in the same WebView.
 */
public class BaseWebActivity extends BaseActivity {

	protected WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebView initWebView(int id) {
		WebView webView = findView(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps each followed link inside this WebView.
				return true;
			}
		});
		return webView;
	}
}
