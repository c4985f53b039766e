package com.melredor.sdk.solnomex;

import android.content.Context;
import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;

/**
 * Asks the server's pay-report answer before the first pay, while payReport is still unasked;
 * dealTTData stores it (and reports nothing while no order is kept).
 */
final class RequestTimeRunnable implements Runnable {

    final ManweiSDK sdk;

    RequestTimeRunnable(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void run() {
        String payReport = MLSDK.getInstance().getContext()
                .getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getString("payReport", "");
        if (payReport.equals("")) {
            new RequestTTReporting(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
