package com.melredor;

import android.webkit.WebView;

final class ErrorPageReloader implements Runnable {
   ErrorPageReloader(WebDialogClient client, WebView view) {
      this.client = client;
      this.view = view;
   }

   @Override
   public final void run() {
      WebCustomDiaLog$Builder.access$3700(this.client.builder, this.view);
   }

   final WebDialogClient client;
   final WebView view;
}
