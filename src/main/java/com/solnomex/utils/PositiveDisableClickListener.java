/*
 * Positive-button listener that disables the button, then forwards the click as BUTTON_POSITIVE to
 * the builder's listener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class PositiveDisableClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveDisableClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Clickable stays off afterwards unless something such as PositiveEnableClickListener
        // turns it back on.
        this.builder.positiveButton.setClickable(false);
        this.builder.positiveButtonClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
