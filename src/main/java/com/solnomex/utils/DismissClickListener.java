/*
 * View click listener that closes the dialog held by a CustomDialog.Builder.
 */
package com.solnomex.utils;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    DismissClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // builder.dialog is read at click time, so it must be set by then.
        this.builder.dialog.dismiss();
    }
}
