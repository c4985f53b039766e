package com.melredor;

import android.os.Build;
import android.view.View;
import android.view.Window;

// Re-applies the full-screen flags whenever the system UI visibility changes.
final class FullScreenUiListener implements View.OnSystemUiVisibilityChangeListener {
   FullScreenUiListener(Window window) {
      this.window = window;
   }

   @Override
   public final void onSystemUiVisibilityChange(int visibility) {
      int flags;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         flags = 5894;
      } else {
         flags = 5895;
      }

      this.window.getDecorView().setSystemUiVisibility(flags);
   }

   final Window window;
}
