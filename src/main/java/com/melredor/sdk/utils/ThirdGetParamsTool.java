package com.melredor.sdk.utils;

/**
 * A third-party (ext) SDK brings its own channel id, set as ML_EXT_CHANNEL in the settings file.
 */
public class ThirdGetParamsTool {
    public static boolean isContainExtSdk() {
        return getExtChannelId() > 0;
    }

    public static int getExtChannelId() {
        try {
            return Integer.parseInt(MLPropertiesUtils.getProperty("ML_EXT_CHANNEL").trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
