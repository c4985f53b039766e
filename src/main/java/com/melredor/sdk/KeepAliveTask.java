/*
 * TimerTask that passes each timer tick to MLSDK.onTimerTick with the stored SDK instance.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

    final MLSDK sdk;

    KeepAliveTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }


    @Override
    public final void run() {
        MLSDK.onTimerTick(sdk);
    }
}
