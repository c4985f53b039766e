package com.melredor;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebTitleErrorClient extends WebChromeClient {
   WebTitleErrorClient(WebCustomDiaLog.Builder builder) {
      super();
      this.builder = builder;
   }

   @Override
   public final void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // Older WebViews report HTTP errors only through the page title.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
         this.builder.showErrorPage(view);
      }

   }

   final WebCustomDiaLog.Builder builder;
}
