/*
 * Shows the SDK's exit dialog with its configured title, message and button. It cannot be
 * cancelled, so only the button, handled by ExitDialogClickListener, closes it.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowExitDialogTask implements Runnable {

    final MLSDK sdk;

    ShowExitDialogTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }


    @Override
    public final void run() {
        // The flag keeps repeated runs from stacking dialogs; the button listener clears it again.
        if (!sdk.exitDialogShowing) {
            sdk.exitDialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
            builder.setTitle(sdk.exitDialogTitle);
            builder.setMessage(sdk.exitDialogMessage);
            builder.setPositiveButton(sdk.exitDialogButton, new ExitDialogClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }
}
