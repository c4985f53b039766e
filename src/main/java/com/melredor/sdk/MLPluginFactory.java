package com.melredor.sdk;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.utils.MLPropertiesUtils;

/**
 * Makes the plugin class that the settings name for a plugin type.
 */
public class MLPluginFactory {
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_SHARE = 4;
    public static final int PLUGIN_TYPE_REPORT = 5;

    private static MLPluginFactory instance;

    public static synchronized MLPluginFactory getInstance() {
        if (instance == null) {
            instance = new MLPluginFactory();
        }
        return instance;
    }

    private static String settingKey(int type) {
        switch (type) {
            case PLUGIN_TYPE_USER: return "ML_PLUGIN_USER";
            case PLUGIN_TYPE_SHARE: return "ML_PLUGIN_SHARE";
            case PLUGIN_TYPE_REPORT: return "ML_PLUGIN_REPORT";
            default: return null;
        }
    }

    /**
     * An instance of the named class, built with the SDK's activity when it has such a constructor;
     * null when no class is named for the type or it cannot be made.
     */
    public Object initPlugin(int type) {
        String key = settingKey(type);
        Activity activity = MLSDK.getInstance().getContext();
        if (key != null && activity != null) {
            MLPropertiesUtils.initProperties(activity);
        }
        String className = key == null ? null : MLPropertiesUtils.getProperty(key);
        if (className == null || className.trim().length() == 0) {
            Log.w(MLSDK.TAG, "no plugin for type " + type);
            return null;
        }
        try {
            Class<?> cls = Class.forName(className.trim());
            try {
                return cls.getConstructor(Activity.class).newInstance(activity);
            } catch (NoSuchMethodException e) {
                return cls.getConstructor().newInstance();
            }
        } catch (Exception e) {
            Log.e(MLSDK.TAG, "plugin " + className + " for type " + type + " failed", e);
            return null;
        }
    }
}
