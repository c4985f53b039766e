package com.melredor.sdk.solnomex;

import java.util.TimerTask;

/**
 * Runs 180 s after a login response and schedules the request on the main thread.
 */
final class LoginTimeoutTask extends TimerTask {

    final ManweiSDK sdk;

    LoginTimeoutTask(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void run() {
        sdk.setRequest(ManweiSDK.nextPing);
    }
}
