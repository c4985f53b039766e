/*
 * Reports whether the device looks like an emulator by matching Build fingerprint, model, hardware
 * and product strings against fixed patterns.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.os.Build;

public class EmulatorUtils {
    /** Build properties of the stock emulator images. */
    public static boolean isEmulator(Context context) {
        // The tests are joined with OR, so any one match returns true and the remaining tests are
        // skipped.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }
}
