package com.taptap.utils;

import android.app.Activity;

/** Stands for the TapTap SDK that TapInvokeUtils finds by reflection. */
public class TapUtils {
    public static String calls = "";

    public static void init(Activity activity, String clientId, String clientToken) {
        calls += "init:" + clientId + ";";
    }

    public static void updateGame(Activity activity) {
        calls += "updateGame;";
    }
}
