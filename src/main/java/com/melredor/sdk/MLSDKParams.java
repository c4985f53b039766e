package com.melredor.sdk;

import java.util.Properties;

/**
 * All settings of the SDK settings file (ML_* keys and the SDK params), read as they are now.
 */
public class MLSDKParams {
    private final Properties params;

    public MLSDKParams(Properties properties) {
        params = properties != null ? properties : new Properties();
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        String value = params.getProperty(key);
        return value == null ? null : value.trim();
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (Exception e) {
            return 0;
        }
    }
}
