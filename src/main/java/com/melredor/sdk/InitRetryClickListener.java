/*
 * Dialog button handler that dismisses the dialog and restarts SDK initialisation with the
 * singleton's current activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class InitRetryClickListener implements DialogInterface.OnClickListener {

    final MLSDK sdk;

    InitRetryClickListener(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        sdk.init(MLSDK.getInstance().getContext());
    }
}
