/*
 * Positive-button listener that blocks further taps, then reports the click as BUTTON_POSITIVE to
 * the builder's listener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveButtonClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Disabled before forwarding and not re-enabled here, so a double tap reaches the listener
        // once.
        this.builder.positiveButton.setClickable(false);
        this.builder.positiveButtonClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
