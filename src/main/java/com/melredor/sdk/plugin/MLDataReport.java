/*
 * A singleton around the optional report plugin. init asks the plugin factory for the
 * ML_PLUGIN_REPORT class. Each call checks isSupport first and is dropped, with only a debug log,
 * when there is no plugin or the plugin declines the method name.
 */
package com.melredor.sdk.plugin;

import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;

/**
 * Data-report facade; works through the plugin named by ML_PLUGIN_REPORT, else reports "not supported".
 */
public class MLDataReport {
    /** What a data-report plugin implements. */
    public interface Plugin {
        boolean isSupportMethod(String methodName);

        void loginResponse(String jsonStr);

        void pay(MLPayParams params);
    }

    private static MLDataReport instance;
    private Plugin plugin;

    public static synchronized MLDataReport getInstance() {
        if (instance == null) {
            instance = new MLDataReport();
        }
        return instance;
    }

    /**
     * MLSDK.onInitConfig calls this; until then every report is dropped.
     */
    public void init() {
        Object p = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_REPORT);
        // An object of another type, or a failed build, counts as no plugin.
        plugin = p instanceof Plugin ? (Plugin) p : null;
    }

    public boolean isSupport(String method) {
        if (plugin == null) {
            Log.d(MLSDK.TAG, "data report not supported: " + method);
            return false;
        }
        return plugin.isSupportMethod(method);
    }

    public void loginResponse(String jsonStr) {
        if (isSupport("loginResponse")) {
            plugin.loginResponse(jsonStr);
        }
    }

    public void pay(MLPayParams params) {
        if (isSupport("pay")) {
            plugin.pay(params);
        }
    }
}
