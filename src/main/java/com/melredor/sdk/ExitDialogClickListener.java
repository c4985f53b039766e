/*
 * Handles the exit dialog's button. It clears the showing flag, then either only dismisses the
 * dialog or also finishes the current activity and exits the process, depending on the SDK's
 * exitOnDismiss.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final ShowExitDialogTask parent;

    ExitDialogClickListener(ShowExitDialogTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cleared first in both branches, so ShowExitDialogTask can show the dialog again if the
        // process stays alive.
        parent.sdk.exitDialogShowing = false;
        if (parent.sdk.exitOnDismiss) {
            dialog.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        } else {
            dialog.dismiss();
        }
    }

}
