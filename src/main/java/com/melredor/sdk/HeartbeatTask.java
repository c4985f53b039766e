/*
 * TimerTask that passes each timer tick to MLSDK.onTimerTick with the stored SDK instance.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {

    final MLSDK sdk;

    HeartbeatTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }


    @Override
    public final void run() {
        MLSDK.onTimerTick(sdk);
    }
}
