package com.melredor.sdk;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {

    final MLSDK sdk;

    HeartbeatTask(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }


    @Override
    public final void run() {
        MLSDK.onTimerTick(sdk);
    }
}
