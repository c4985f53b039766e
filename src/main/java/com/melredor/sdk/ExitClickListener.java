package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    ExitClickListener(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        sdk.activity.finish();
        System.exit(0);
    }
}
