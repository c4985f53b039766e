/*
 * Reapplies a fixed set of system UI flags to a dialog's decor view each time the system reports a
 * visibility change, so the bars hidden by those flags are hidden again once they reappear. The
 * flag set depends only on the running API level.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

final class DialogUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomDialogShow show;
    final Dialog dialog;

    DialogUiVisibilityListener(CustomDialogShow show, Dialog dialog) {
        this.show = show;
        this.dialog = dialog;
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


        // The incoming visibility value is ignored, and the same flags are set on every callback
        // whatever changed.
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);

    }
}
