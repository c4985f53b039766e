/*
 * Builds a full-screen dialog that holds a WebView with JavaScript and DOM storage, a close button
 * and a swappable error view. create() hands the Builder to WebDialogClient and
 * WebTitleErrorClient, and ShowErrorPageRunnable reaches showErrorPage through the client's
 * builder field. show() builds the dialog on first use. downloadApk registers a
 * DownloadCompleteReceiver before MLUpdatePackage starts the download.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.download.MLUpdatePackage;
import com.solnomex.utils.ResourceHelper;

/**
 * Web page dialog; see its Builder.
 */
public class WebCustomDiaLog {
    /**
     * Shows a web page in a dialog (layout web_custom_dialog). A failed load shows the error page
     * (a tap loads the page again); a link to an .apk is downloaded and installed by MLUpdatePackage.
     */
    public static class Builder {
        // The download started from a link runs on the activity of the last dialog.
        static Activity activity;
        /**
         * Loaded by create(), and again by each tap on the error view.
         */
        private final String url;
        private Dialog dialog;
        private WebView webView;
        private View errorView;
        /**
         * Set by showErrorPage and cleared by a tap on the error view; while it is true,
         * hideErrorPage leaves the error view in place.
         */
        boolean errorShown;
        boolean pageFinished;
        String lastUrl;

        public Builder(Activity activity, String url) {
            Builder.activity = activity;
            this.url = url;
        }

        public Dialog create() {
            // The dialog and its views use the static activity, which is the one passed to the
            // most recent Builder.
            dialog = new Dialog(activity, ResourceHelper.getIdentifier(activity, "R.style.Dialog_tt"));
            View view = LayoutInflater.from(activity).inflate(ResourceHelper.getIdentifier(activity, "R.layout.web_custom_dialog"), null);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView = (WebView) view.findViewById(ResourceHelper.getIdentifier(activity, "R.id.webview"));
            view.findViewById(ResourceHelper.getIdentifier(activity, "R.id.ml_btn_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebDialogClient(this));
            webView.setWebChromeClient(new WebTitleErrorClient(this));
            // Loading starts inside create(), so the page begins loading before the dialog is
            // shown.
            webView.loadUrl(url);
            return dialog;
        }

        public Dialog show() {
            // Calling show() again reuses the dialog without reloading the page.
            if (dialog == null) {
                create();
            }
            dialog.show();
            return dialog;
        }

        final void hideErrorPage(WebView view) {
            if (errorView == null || errorShown) {
                return;
            }
            // The error view is removed and dropped, so the next showErrorPage inflates a fresh
            // one.
            ViewGroup parent = (ViewGroup) errorView.getParent();
            if (parent != null) {
                parent.removeView(errorView);
            }
            errorView = null;
            view.setVisibility(View.VISIBLE);
        }

        void showErrorPage(final WebView view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (errorView == null) {
                errorView = View.inflate(activity, ResourceHelper.getIdentifier(activity, "R.layout.ml_load_layout_error"), null);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing errorShown first lets a later hideErrorPage remove the error
                        // view.
                        errorShown = false;
                        view.loadUrl(url);
                    }
                });
            }
            // The indexOfChild test keeps the error view from being added twice. Inserting it at
            // the WebView's index with the WebView's layout params puts it in the WebView's place:
            // a WebView at index 0 gets the error view at 0 and moves to 1.
            if (parent.indexOfChild(errorView) == -1) {
                int index = parent.indexOfChild(view);
                view.setVisibility(View.GONE);
                parent.addView(errorView, index, view.getLayoutParams());
            }
            errorShown = true;
        }

        // Downloads the package; the receiver installs it when the download completes.
        static void downloadApk(String apkUrl) {
            if (MLUpdatePackage.instance != null) {
                MLUpdatePackage.instance.destory();
            }
            MLUpdatePackage updatePackage = new MLUpdatePackage(activity, new Handler(Looper.getMainLooper()));
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(activity);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // RECEIVER_EXPORTED exists from API 33 (TIRAMISU); older releases use the two-argument
            // registerReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            // The receiver is registered before the download starts, so a quick completion is not
            // missed.
            updatePackage.DownloadApk(apkUrl);
        }
    }
}
