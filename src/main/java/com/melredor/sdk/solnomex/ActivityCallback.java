package com.melredor.sdk.solnomex;

import android.content.Intent;
import android.util.Log;

import com.melredor.sdk.MLSDK;

/**
 * Activity results the game forwards to the SDK (e.g. the web pay page closing, request code 0);
 * this channel only logs them.
 */
final class ActivityCallback implements MLSDK.ActivityListener {

    final ManweiSDK sdk;

    ActivityCallback(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(sdk.TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }
}
