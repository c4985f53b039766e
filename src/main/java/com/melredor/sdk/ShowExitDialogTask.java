package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowExitDialogTask implements Runnable {

    final MLSDK sdk;

    ShowExitDialogTask(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }


    @Override
    public final void run() {
        if (!sdk.exitDialogShowing) {
            sdk.exitDialogShowing = true;
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MLSDK.getInstance().getContext());
            builder.setTitle(sdk.exitDialogTitle);
            builder.setMessage(sdk.exitDialogMessage);
            builder.setPositiveButton(sdk.exitDialogButton, new ExitDialogClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }
}
