package com.melredor.sdk.solnomex;

import com.melredor.sdk.MLSDK;

/**
 * Opens the SDK's exit confirm dialog on the main thread.
 */
final class ExitRunnable implements Runnable {

    final ManweiSDK sdk;

    ExitRunnable(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void run() {
        MLSDK.getInstance().showExitDialog();
    }
}
