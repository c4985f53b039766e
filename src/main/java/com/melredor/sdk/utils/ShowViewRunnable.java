/*
 * Makes the bound WebView visible when run; MLWebViewClient.hideErrorPage posts it 500 ms after
 * removing the error view.
 */
package com.melredor.sdk.utils;

import android.view.View;
import android.webkit.WebView;

/**
 * ShowViewRunnable
 */
final class ShowViewRunnable implements Runnable {
    final MLWebViewClient client;
    final WebView webView;

    ShowViewRunnable(MLWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    public final void run() {
        webView.setVisibility(View.VISIBLE);
    }
}
