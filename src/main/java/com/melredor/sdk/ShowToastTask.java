/*
 * Shows the given message as a long toast on the SDK's activity when run.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ShowToastTask implements Runnable {

    final MLSDK sdk;
    final String message;

    ShowToastTask(MLSDK sdk, String message) {
        super();
        this.sdk = sdk;
        this.message = message;
    }

    @Override
    public final void run() {
        // Skipped silently when the SDK has no activity, so an early or late post does not fail.
        if (sdk.activity != null) {
            Toast.makeText(sdk.activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
