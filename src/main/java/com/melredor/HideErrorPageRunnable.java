package com.melredor;

import android.view.View;
import android.webkit.WebView;

// Shows the WebView again once the error view is gone.
final class HideErrorPageRunnable implements Runnable {
    final CustomerServiceActivity activity;
    final WebView webView;

    HideErrorPageRunnable(CustomerServiceActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        webView.setVisibility(View.VISIBLE);
    }
}
