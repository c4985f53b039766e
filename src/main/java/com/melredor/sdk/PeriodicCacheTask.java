package com.melredor.sdk;

final class PeriodicCacheTask implements Runnable {

    final MLSDK sdk;

    PeriodicCacheTask(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }

    // Runs the request on the SDK executor and reschedules itself
    @Override
    public final void run() {
        (new HeartbeatRequestTask(sdk)).executeOnExecutor(sdk.executor, new String[]{""});
        sdk.handler.postDelayed(this, sdk.heartbeatInterval);
    }
}
