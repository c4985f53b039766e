package com.melredor.sdk;

import android.content.DialogInterface;

final class InitRetryClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    InitRetryClickListener(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        sdk.init(MLSDK.getInstance().getContext());
    }
}
