package com.melredor;

import android.view.View;
import android.webkit.WebView;

// A tap on the error page clears the error state, removes the error view and reloads the page.
final class ErrorPageClickListener implements View.OnClickListener {
    final CustomerServiceActivity activity;
    final WebView webView;

    ErrorPageClickListener(CustomerServiceActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        activity.loadError = false;
        activity.hideErrorPage(webView);
        webView.reload();
    }
}
