/* Stand-in for the TapTap SDK (not served), which TapInvokeUtils finds by reflection: records the calls. */
package com.taptap.utils;

import android.app.Activity;

public class TapUtils {
    public static String calls = "";

    public static void init(Activity activity, String clientId, String clientToken) {
        calls += "init:" + clientId + ";";
    }

    public static void updateGame(Activity activity) {
        calls += "updateGame;";
    }
}
