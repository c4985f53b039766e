/*
 * Reloads the bound WebView whenever the clicked view is tapped; MLWebViewClient.showErrorPage
 * attaches it to the error view it inflates.
 */
package com.melredor.sdk.utils;

import android.view.View;
import android.webkit.WebView;

/**
 * ReloadClickListener
 */
final class ReloadClickListener implements View.OnClickListener {
    final MLWebViewClient client;
    final WebView webView;

    ReloadClickListener(MLWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    public final void onClick(View view) {
        webView.reload();
    }
}
