/*
 * Writes debug logs under the tag MLSDK, the same as MLSDK.TAG.
 */
package com.melredor.sdk.log;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("MLSDK", msg);
    }
}
