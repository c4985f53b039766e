/*
 * Negative-button listener that blocks further taps, then reports the click as BUTTON_NEGATIVE to
 * the builder's listener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class NegativeDisableClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    NegativeDisableClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Clickable is turned off before forwarding and is not restored here, so repeat taps are
        // ignored.
        this.builder.negativeButton.setClickable(false);
        this.builder.negativeButtonClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
