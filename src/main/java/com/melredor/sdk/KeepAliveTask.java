package com.melredor.sdk;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

    final MLSDK sdk;

    KeepAliveTask(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }


    @Override
    public final void run() {
        MLSDK.onTimerTick(sdk);
    }
}
