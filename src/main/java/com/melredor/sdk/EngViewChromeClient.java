/*
 * Handles the JavaScript dialogs, page titles and file choosers of one of EngView's web views.
 * Alerts and plain-text confirms become native dialogs that cannot be cancelled, and their button
 * listeners confirm the JsResult that the page waits on. JSON confirms go to EngView.dealConfirm.
 * Prompts act as a call channel into EngView.dealPrompt, either returning the answer directly or
 * answering at once and later calling a named mlcorev3 JavaScript function. File requests store
 * the page's callback on EngView and let EngView.launchFileChooser show the picker.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.sdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * One instance is bound to one web view and knows which of EngView's views that is.
 */
final class EngViewChromeClient extends WebChromeClient {

    final EngView engView;
    /**
     * 0 is the core view and 1 the UI view; any other value is logged as the game view. Only "==
     * 0" changes behaviour, in the flag passed to dealPrompt.
     */
    final int webViewType;
    final WebView webView;

    EngViewChromeClient(EngView engView, int webViewType, WebView webView) {
        this.engView = engView;
        this.webViewType = webViewType;
        this.webView = webView;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String msg, JsResult result) {
        Log.i("EngView", "onJsAlert" + msg);
        try {
            String webViewTypeStr = webViewType == 0 ? "core webView" : (webViewType == 1 ? "ui webView" : "game webView");
            Log.i("EngView", webViewTypeStr);
            AlertDialog.Builder builder;
            // A JSON message supplies title, msg and btn fields. A missing field falls back to an
            // empty title, an empty message or the default button label.
            if (StringUtils.isJsonObject(msg)) {
                JSONObject jo = new JSONObject(msg);
                String title = jo.optString("title", "");
                String message = jo.optString("msg", "");
                String btn = jo.optString("btn", "确定");
                builder = (new AlertDialog.Builder(engView.context))
                        .setTitle(title)
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton(btn, new JsAlertPositiveListener(this, result));
            } else {
                builder = (new AlertDialog.Builder(engView.context))
                        .setTitle("Tips")
                        .setMessage(msg).setCancelable(false)
                        .setPositiveButton("Close", new JsAlertCloseListener(this, result));
            }
            // The dialog is not cancellable, so the page stays blocked until its button confirms
            // the result.
            builder.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // If building the dialog fails, the page is still released so the script does not
            // hang.
            result.confirm();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String msg, JsResult result) {
        Log.i("EngView", "onJsConfirm" + msg);
        try {
            if (StringUtils.isJsonObject(msg)) {
                String webViewTypeStr = webViewType == 0 ? "core webView" : (webViewType == 1 ? "ui webView" : "game webView");
                Log.i("EngView", webViewTypeStr);
                // A JSON confirm is left entirely to dealConfirm, which receives the result to
                // answer.
                engView.dealConfirm(webView, msg, result);
                return true;
            } else {
                AlertDialog.Builder builder = (new AlertDialog.Builder(engView.context))
                        .setTitle("Tips")
                        .setMessage(msg).setCancelable(false)
                        .setPositiveButton("Close", new JsConfirmCloseListener(this, result));
                builder.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.confirm();
        }
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String msg, String defaultValue, JsPromptResult result) {
        Log.i("EngView", "onJsPrompt:" + msg + " defaultValue:" + defaultValue);
        WebSettings webSettings = view.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // Appends the SDK user-agent suffix once. The contains check stops the suffix repeating on
        // later prompts.
        if (userAgent.contains(EngView.userAgentSuffix) == false) {
            userAgent += " " + EngView.userAgentSuffix;
        }
        Log.e("sdf001", "sas:"+userAgent);
        webSettings.setUserAgentString(userAgent);

        String answer = "";

        try {
            String webViewTypeStr = webViewType == 0 ? "core webView" : (webViewType == 1 ? "ui webView" : "game webView");
            Log.i("EngView", webViewTypeStr);

            if (StringUtils.isJsonObject(msg)) {
                JSONObject jo = new JSONObject(msg);
                // optInt returns 0 when the key is absent, so only an explicit 1 selects the
                // fire-and-forget path.
                int voidFlag = jo.optInt("voidFlag");
                // Answer the prompt at once; the real result goes to the JS callback, if any
                if (voidFlag == 1 || jo.has("callback")) {
                    // Answers the prompt with "" before dealPrompt runs, so the page is not kept
                    // waiting on it.
                    result.confirm(answer);
                    answer = engView.dealPrompt(webView, webViewType == 0, msg);
                    String callback = jo.optString("callback");
                    if (callback != null && callback.length() > 0) {
                        // The answer is placed raw between the parentheses, so it must already be
                        // a valid JavaScript expression. For example, callback "onPay" and answer
                        // {"ok":1} give javascript:mlcorev3.onPay({"ok":1}).
                        String js = "javascript:mlcorev3." + callback + "(" + answer + ")";
                        EngView.evaluateJavascript(webView, js);
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    // Synchronous path: the dealPrompt answer becomes the prompt's return value
                    // below.
                    answer = engView.dealPrompt(webView, webViewType == 0, msg);
                    Log.i("TAG", "onJsPrompt result:" + answer);
                    Log.e("TAGH", "result1 -- " + answer);
                }
            }
            // A message that is not JSON reaches here with answer still "", so the page gets an
            // empty string.
            result.confirm(answer);
            return true;
        }catch (Exception ex) {
            ex.printStackTrace();
            result.confirm("");
        }
        return true;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // Titles from any other web view are ignored, and the title text is only updated while the
        // title bar is visible.
        if (view == this.engView.webView) {
            if (this.engView.titleBar.getVisibility() == View.VISIBLE) {
                this.engView.titleText.setText(title);
            }
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true takes ownership of the Uri[] callback; EngView must answer it once the
        // picker returns.
        engView.filePathCallback = filePathCallback;
        EngView.launchFileChooser(engView);
        return true;
    }

    /**
     * These overloads are not overrides of the public API. They take a single-Uri callback, kept
     * in a field separate from the Uri[] one, and all three behave the same whatever the accept
     * type or capture arguments.
     */
    public final void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
        engView.filePathCallbackLegacy = uploadMsg;
        EngView.launchFileChooser(engView);
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
    {
        engView.filePathCallbackLegacy = uploadMsg;
        EngView.launchFileChooser(engView);
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        engView.filePathCallbackLegacy = uploadMsg;
        EngView.launchFileChooser(engView);
    }
}
