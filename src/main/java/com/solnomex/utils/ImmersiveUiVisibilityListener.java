/*
 * Reapplies a fixed system UI visibility to a dialog's window each time the system reports a
 * visibility change.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

final class ImmersiveUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomDialog.Builder builder;

    final Dialog dialog;

    ImmersiveUiVisibilityListener(CustomDialog.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        int uiSystemVisibility;
        // The value depends only on the API level; the incoming visibility is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiSystemVisibility = 5894;
        } else {
            uiSystemVisibility = 1799;
        }
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(uiSystemVisibility);
    }
}
