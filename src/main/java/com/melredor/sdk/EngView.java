package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnomex.utils.ResourceHelper;

import org.json.JSONObject;

/**
 * The H5 game view (layout ml_float_web_view): a title bar and a WebView whose JS prompts are
 * answered by MLCoreV3Helper. The game adds getView() to its activity, calls loadUrl and forwards
 * onActivityResult for the file chooser.
 */
public class EngView {
    public static String userAgentSuffix = "mlcorev3";
    static final int FILE_CHOOSER_REQUEST = 10002;
    // weixin links are not opened again for this long after one was opened.
    static final long WEIXIN_BLOCK_MS = 3000;

    final Activity context;
    final View rootView;
    final WebView webView;
    final View titleBar;
    final TextView titleText;
    final MLCoreV3Helper helper;
    boolean weixinBlocked;
    ValueCallback<Uri[]> filePathCallback;
    ValueCallback<Uri> filePathCallbackLegacy;

    public EngView(Activity context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_float_web_view"), null);
        webView = (WebView) rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.qyhxWebView"));
        titleBar = rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.titlebackground"));
        titleText = (TextView) rootView.findViewById(ResourceHelper.getIdentifier(context, "R.id.title"));
        helper = new MLCoreV3Helper(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString();
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
        settings.setUserAgentString(userAgent + " " + userAgentSuffix);
        webView.setWebViewClient(new EngViewWebClient(this));
        webView.setWebChromeClient(new EngViewChromeClient(this, 0, webView));
    }

    public View getView() {
        return rootView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** The picked file goes to the page; returns false for other request codes. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return false;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
        if (filePathCallbackLegacy != null) {
            filePathCallbackLegacy.onReceiveValue(uri);
            filePathCallbackLegacy = null;
        }
        return true;
    }

    /** Confirm dialog for a JSON confirm {"title", "msg", "ok", "cancel"}. */
    void dealConfirm(WebView view, String msg, JsResult result) throws Exception {
        JSONObject jo = new JSONObject(msg);
        new AlertDialog.Builder(context)
                .setTitle(jo.optString("title", ""))
                .setMessage(jo.optString("msg", ""))
                .setCancelable(false)
                .setPositiveButton(jo.optString("ok", "确定"), new JsConfirmOkListener(this, result))
                .setNegativeButton(jo.optString("cancel", "取消"), new JsConfirmCancelListener(this, result))
                .show();
    }

    /** Answers a JSON prompt through MLCoreV3Helper; the answer is JSON text. */
    String dealPrompt(WebView view, boolean isCore, String msg) {
        Log.i("EngView", "dealPrompt core:" + isCore + " " + msg);
        return helper.handle(msg);
    }

    static void evaluateJavascript(WebView view, String js) {
        if (js.startsWith("javascript:")) {
            js = js.substring("javascript:".length());
        }
        view.evaluateJavascript(js, null);
    }

    static void launchFileChooser(EngView engView) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            engView.context.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
        } catch (Exception e) {
            Log.e("EngView", "file chooser: " + e);
            engView.onActivityResult(FILE_CHOOSER_REQUEST, Activity.RESULT_CANCELED, null);
        }
    }

    // One weixin launch at a time: the block (and the hidden view) ends after WEIXIN_BLOCK_MS.
    static void prepareWeixinLaunch(final EngView engView) {
        engView.weixinBlocked = true;
        engView.webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                engView.weixinBlocked = false;
                engView.webView.setVisibility(View.VISIBLE);
            }
        }, WEIXIN_BLOCK_MS);
    }

    /** Hands weixin / alipay links (and intent:// links) to the system. */
    static void openExternalUrl(EngView engView, WebView view, String url) {
        try {
            Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engView.context.startActivity(intent);
        } catch (Exception e) {
            Log.e("EngView", "no app for " + url + ": " + e);
        }
    }
}
