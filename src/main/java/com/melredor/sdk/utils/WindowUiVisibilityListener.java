/*
 * Reapplies the same API-level-dependent flag set as DialogUiVisibilityListener, but to a plain
 * Window's decor view. It does this on every system UI visibility change, so the hidden bars are
 * hidden again.
 */
package com.melredor.sdk.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

final class WindowUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final Window window;

    WindowUiVisibilityListener(Window window) {
        this.window = window;
    }

    public final void onSystemUiVisibilityChange(int visibility) {
        int uiOption;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 沉浸式全屏并隐藏导航栏（含 IMMERSIVE_STICKY）
            uiOption = CustomDialogShow.IMMERSIVE;
        } else {
            // 全屏并隐藏导航栏（含 LOW_PROFILE）
            uiOption = 1799;
        }

        window.getDecorView().setSystemUiVisibility(uiOption);

    }
}
