package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final ShowExitDialogTask parent;

    ExitDialogClickListener(ShowExitDialogTask showexitdialogtask) {
        super();
        parent = showexitdialogtask;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        parent.sdk.exitDialogShowing = false;
        if (parent.sdk.exitOnDismiss) {
            dialoginterface.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        } else {
            dialoginterface.dismiss();
        }
    }

}
