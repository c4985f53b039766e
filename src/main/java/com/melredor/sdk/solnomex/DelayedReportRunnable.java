package com.melredor.sdk.solnomex;

import android.os.AsyncTask;

/**
 * Asks the accumulated charge again; dealSixTTData reports the kept order once it reaches the limit.
 */
final class DelayedReportRunnable implements Runnable {

    final ManweiSDK sdk;

    DelayedReportRunnable(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void run() {
        new SixTTReporting(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
