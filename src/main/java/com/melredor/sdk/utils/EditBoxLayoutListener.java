/*
 * Forwards every global layout pass of the view tree it is registered on to
 * JSEditBoxUtils.handleGlobalLayout, and keeps no state of its own.
 */
package com.melredor.sdk.utils;

import android.view.ViewTreeObserver;

final class EditBoxLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final JSEditBoxUtils editBoxUtils;

    EditBoxLayoutListener(JSEditBoxUtils editBoxUtils) {

        this.editBoxUtils = editBoxUtils;

    }

    public final void onGlobalLayout() {
        this.editBoxUtils.handleGlobalLayout();
    }
}
