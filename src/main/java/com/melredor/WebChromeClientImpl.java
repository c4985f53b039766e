package com.melredor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Image upload for the customer service page: the callback waits in the activity until the picker
// result comes back through onActivityResult.
final class WebChromeClientImpl extends WebChromeClient {
    final CustomerServiceActivity activity;

    WebChromeClientImpl(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
        activity.uploadMessageAboveL = filePathCallback;
        activity.openImageChooserActivity();
        return true;
    }

    // Called by WebViews older than API 21.
    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        activity.uploadMessage = uploadMsg;
        activity.openImageChooserActivity();
    }
}
