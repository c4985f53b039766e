package com.melredor.sdk.solnomex;

import android.util.Log;

import com.bytedance.applog.ILogger;

/**
 * Prints the event collector's own log lines under the SDK tag.
 */
final class LoggerCallback implements ILogger {

    final ManweiSDK sdk;

    LoggerCallback(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void log(String msg, Throwable t) {
        Log.d(sdk.TAG, msg, t);
    }
}
