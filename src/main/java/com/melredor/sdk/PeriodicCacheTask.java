package com.melredor.sdk;

final class PeriodicCacheTask implements Runnable {

    final MLSDK sdk;

    PeriodicCacheTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    // Runs the request on the SDK executor and reschedules itself
    @Override
    public final void run() {
        new HeartbeatRequestTask(sdk).executeOnExecutor(sdk.executor, "");
        sdk.handler.postDelayed(this, sdk.heartbeatInterval);
    }
}
