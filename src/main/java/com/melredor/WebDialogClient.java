package com.melredor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.log.LogUtil;

final class WebDialogClient extends WebViewClient {
   WebDialogClient(WebCustomDiaLog.Builder builder) {
      super();
      this.builder = builder;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      LogUtil.d("onPageFinished ========== ");
      super.onPageFinished(view, url);
      this.builder.pageFinished = true;
      this.builder.hideErrorPage(view);
      this.builder.lastUrl = url;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (this.builder.pageFinished) {
         this.builder.errorShown = false;
      }

      this.builder.pageFinished = false;
      super.onPageStarted(view, url, favicon);
   }

   @Override
   @Deprecated
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      LogUtil.d("onReceivedError ========== " + description + errorCode);
      view.loadUrl("about:blank");
      (new Handler()).postDelayed(new ShowErrorPageRunnable(this, view), 80L);
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      LogUtil.d("shouldOverrideUrlLoading ========== ");
      if (url.endsWith(".apk")) {
         WebCustomDiaLog.Builder.downloadApk(url);
         return true;
      } else if (!url.equals(this.builder.lastUrl)) {
         view.loadUrl(url);
         return true;
      } else {
         return super.shouldOverrideUrlLoading(view, url);
      }
   }

   final WebCustomDiaLog.Builder builder;
}
