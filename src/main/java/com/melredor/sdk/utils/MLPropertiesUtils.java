/*
 * Loads the settings file from the app's assets into a static cache on the first successful
 * initProperties call and serves typed lookups from it. Until that load succeeds, getters return
 * null, 0 or false, so initProperties must run first.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK settings file in assets, read once per process.
 */
public class MLPropertiesUtils {
    public static final String CONFIG_FILE = "ml_developer_config.properties";
    private static Properties properties;

    public static synchronized Properties initProperties(Context context) {
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                p.load(new InputStreamReader(in, "UTF-8"));
                // The cache is assigned only after a complete load, so a failed read leaves it
                // null and the next call tries again.
                properties = p;
            } catch (Exception e) {
                Log.e("MLSDK", "read " + CONFIG_FILE + " failed: " + e);
            }
        }
        return properties;
    }

    public static String getProperty(String key) {
        // A null result means either the file is not loaded yet or the key is absent.
        return properties == null ? null : properties.getProperty(key);
    }

    public static String getMainServiceUrl() {
        return getProperty("ML_MAIN_URL");
    }

    public static int getMainChannel() {
        try {
            // A missing, blank or non-numeric ML_CHANNEL gives 0; surrounding spaces are trimmed,
            // so " 12 " parses as 12.
            return Integer.parseInt(getProperty("ML_CHANNEL").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getMainActivity() {
        return getProperty("ML_MAIN_ACTIVITY");
    }

    public static boolean skipToastPermission() {
        // Only a value equal to true ignoring case, such as TRUE, enables this; an absent key
        // gives false.
        return "true".equalsIgnoreCase(getProperty("ML_SKIP_PERMISSION"));
    }
}
