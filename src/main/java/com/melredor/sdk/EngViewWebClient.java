/*
 * Steers navigation in EngView's web views. Page starts keep the SDK user-agent suffix in place.
 * Schemes the WebView cannot load itself (weixin, alipays, intent) are handed out through
 * EngView.openExternalUrl after EngView.prepareWeixinLaunch. Favicon requests are dropped. Both
 * hooks honour EngView.weixinBlocked, which suppresses only the weixin links.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EngViewWebClient
    extends WebViewClient {

    final EngView engView;

    EngViewWebClient(EngView engView) {
        this.engView = engView;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap loadedImage) {
        Log.d("EngView", "onPageStarted:"+url);
        WebSettings webSettings = view.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The contains check keeps the suffix from being appended again on every page start.
        if (userAgent.contains(EngView.userAgentSuffix) == false) {
            userAgent += " " + EngView.userAgentSuffix;
        }
        Log.e("sdf001", "sas:"+userAgent);
        webSettings.setUserAgentString(userAgent);
        // A weixin page is hidden and handed to the external opener instead of being loaded; the
        // super call is skipped in that case.
        if (!engView.weixinBlocked && url.startsWith("weixin")) {
            EngView.prepareWeixinLaunch(engView);
            view.setVisibility(View.GONE);
            EngView.openExternalUrl(engView, view, url);
        } else {
            super.onPageStarted(view, url, loadedImage);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged; no page or retry follows.
        Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
    }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("EngView", "shouldOverrideUrlLoading:"+url);
        try {
            if (url.contains("favicon.ico")) {
                // Returning true cancels the load, so favicon URLs never reach the WebView.
                return true;
            }

            if(url.startsWith("weixin") || url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) || url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                if (engView.weixinBlocked && url.startsWith("weixin")) {
                    // weixin links are swallowed while blocked
                } else {
                    EngView.prepareWeixinLaunch(engView);
                    EngView.openExternalUrl(engView, view, url);
                }


                // Returns true even when a weixin link was swallowed, so the WebView never tries
                // to load these schemes itself.
                return true;
            }
        }catch (Exception ee) {
            ee.printStackTrace();
        }
        // Ordinary URLs, and any URL whose handling threw, fall through to the default WebView
        // behaviour.
        return super.shouldOverrideUrlLoading(view, url);
    }

}
