package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

/**
 * Re-enables the positive button, then forwards the click to its listener with which =
 * DialogInterface.BUTTON_POSITIVE.
 */
final class PositiveEnableClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveEnableClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.positiveButton.setClickable(true);
        this.builder.positiveButtonClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
