package com.solnomex.account;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http(s) pages in the WebView and hands any other scheme (tel:, mailto:, app links) to the
 * system through ServiceGame.toDoHttp_https.
 */
final class ServiceGameNetWebViewClient extends WebViewClient {
	final ServiceGame activity;

	ServiceGameNetWebViewClient(ServiceGame activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		activity.toDoHttp_https(url);
		return true;
	}
}
