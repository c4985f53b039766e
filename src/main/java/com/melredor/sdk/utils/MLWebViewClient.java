/*
 * Swaps a WebView for an inflated error layout when a main-frame load fails, and swaps it back
 * after a later load completes. showErrorPage inserts the error view into the WebView's parent at
 * the WebView's own position and hides the WebView. hideErrorPage removes the error view and, 500
 * ms later, makes the WebView visible again through ShowViewRunnable. The errorShown and
 * pageFinished flags, updated by the page start and finish callbacks, decide when removal is
 * allowed, and tapping the error view reloads the WebView. URLs with non-web schemes are handed to
 * other apps through a view intent.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.solnomex.utils.ResourceHelper;

public class MLWebViewClient extends WebViewClient {

    /**
     * Set by onPageFinished and cleared by onPageStarted, so onPageStarted can tell a new load
     * that follows a finished one, such as a reload, from a first start.
     */
    private boolean pageFinished;
    /**
     * True while the current load has shown the error view; while it is set, hideErrorPage leaves
     * the view in place.
     */
    private boolean errorShown;
    private View errorView;
    /**
     * When false, showErrorPage and hideErrorPage both return at once.
     */
    private boolean errorPageEnabled = true;
    /**
     * May be null after the no-argument constructor; showErrorPage then fills it from MLSDK, but
     * shouldOverrideUrlLoading uses it as it is.
     */
    private Activity activity;
    private String tag = MLWebViewClient.class.getSimpleName();


    public MLWebViewClient() {
    }

    public MLWebViewClient(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 移除加载错误页面
     *
     * @param view
     */
    protected void hideErrorPage(WebView view) {
        // Example: a load fails, showErrorPage sets errorShown, and onPageFinished for that load
        // returns here, so the error stays. A tap reloads, onPageStarted sees pageFinished and
        // clears errorShown, and the next onPageFinished removes the view.
        if (!this.errorPageEnabled || this.errorView == null || this.errorShown) {
            return;
        }
        ViewGroup parent = (ViewGroup) this.errorView.getParent();
        if (parent != null && parent.indexOfChild(this.errorView) != -1) {
            parent.removeView(this.errorView);
        }
        this.errorShown = false;
        this.errorView = null;
        // The WebView stays GONE for 500 ms after the error view is removed, then ShowViewRunnable
        // makes it visible.
        view.postDelayed(new ShowViewRunnable(this, view), 500);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.hideErrorPage(view);
        this.pageFinished = true;
        LogUtil.d("onPageFinished:" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.pageFinished) {
            this.errorShown = false;
        }
        this.pageFinished = false;
        super.onPageStarted(view, url, favicon);
        LogUtil.d("onPageStarted:" + url);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(tag, "errorCode:" + errorCode);
        Log.d(tag, "description:" + description);
        // Failures for URLs containing either listed substring never show the error page.
        if(failingUrl.contains("favicon.ico") || failingUrl.contains("hm.baidu.com")){
            return;
        }

        /** 主机查找失败(-2)   连接失败(-6)   超时(-8) **/
        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
            this.showErrorPage(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if(request.getUrl().toString().contains("favicon.ico") || request.getUrl().toString().contains("hm.baidu.com")){
            return;
        }

        int errorCode = error.getErrorCode();
        // Unlike the older callback, this one also requires the failing request to be the main
        // frame, so a failed subresource leaves the page shown.
        if (request.isForMainFrame() && (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT)) {
            this.showErrorPage(view);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        Log.d(tag, "onReceivedHttpError:" + errorResponse.getReasonPhrase());

        // Any HTTP error status on the main frame shows the error page, with no filtering by code
        // or URL.
        if (request.isForMainFrame()) {
            showErrorPage(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super keeps WebViewClient's default handling, which cancels the load; here the error is
        // only logged.
        super.onReceivedSslError(view, handler, error);
        Log.d(tag, "onReceivedSslError:" + error.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }

        try {
            // Any URL not starting with http: or https goes to an ACTION_VIEW intent. True is
            // returned even if no app handles it or activity is null, because the inner catch
            // swallows that failure.
            if (!url.startsWith("http:") && !url.startsWith("https")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Web URLs load in the same WebView and true is returned, so the WebView skips its own
            // navigation.
            view.loadUrl(url);
            return true;
        }catch (Exception e){
            Log.d(tag, "msg:" + e.getMessage());
            return false;
        }

    }

    /**
     * 显示加载错误页面
     *
     * @param view
     */
    protected void showErrorPage(WebView view) {
        if (!this.errorPageEnabled) {
            return;
        }

        // The WebView must have a ViewGroup parent, because the error view is inserted into that
        // parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        // The error view is inflated once and reused, and its reload listener stays bound to the
        // WebView passed on that first call.
        if (this.errorView == null) {
            if(activity == null){
                activity = MLSDK.getInstance().getContext();
            }
            this.errorView = View.inflate(activity, ResourceHelper.getIdentifier(activity,"R.layout.ml_load_layout_error"), null);
            this.errorView.setOnClickListener(new ReloadClickListener(this, view));
        }
        int index = parent.indexOfChild(view);
        // Later errors during one load find the view already attached and skip adding it again.
        // Inserting at the WebView's index with its layout params puts the error view in the same
        // slot.
        if (parent.indexOfChild(this.errorView) == -1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            view.setVisibility(View.GONE);
            parent.addView(this.errorView, index, layoutParams);
        }
        this.errorShown = true;
    }
}
