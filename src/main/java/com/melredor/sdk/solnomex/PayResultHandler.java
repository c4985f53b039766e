package com.melredor.sdk.solnomex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives PAY_FINISH (100100) from the order poller and hands the answer to dealPayResult on the
 * main thread.
 */
final class PayResultHandler extends Handler {

    final ManweiSDK sdk;

    PayResultHandler(ManweiSDK manweisdk) {
        super(Looper.getMainLooper());
        sdk = manweisdk;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == ManweiSDK.PAY_FINISH) {
            sdk.dealPayResult((String) msg.obj);
        }
    }
}
