/*
 * Posted runnable that asks the dialog's Builder, reached through the client's builder field, to
 * swap the given WebView for its error page.
 */
package com.melredor;

import android.webkit.WebView;

final class ShowErrorPageRunnable implements Runnable {
   ShowErrorPageRunnable(WebDialogClient client, WebView view) {
      this.client = client;
      this.view = view;
   }

   @Override
   public final void run() {
      this.client.builder.showErrorPage(this.view);
   }

   final WebDialogClient client;
   final WebView view;
}
