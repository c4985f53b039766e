/*
 * Keeps one share service taken from the plugin factory and passes support checks and share
 * requests on to it. init must run first. Until it stores a service, or if the factory gives back
 * null, isSupport returns false and share does nothing, and both log an error.
 */
package com.melredor.sdk.plugin;

import android.util.Log;

import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLShare;
import com.melredor.sdk.MLShareParams;

public class UMLShare {
    private static UMLShare instance;
    private MLShare shareService;

    private UMLShare() {}

    private boolean isPluginReady() {
        if (this.shareService == null) {
            Log.e("MLSDK", "The share plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static UMLShare getInstance() {
        if (instance == null) {
            instance = new UMLShare();
        }
        return instance;
    }

    public void init() {
        this.shareService = (MLShare) MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_SHARE);
    }

    public boolean isSupport(String method) {
        if (isPluginReady()) {
            return this.shareService.isSupportMethod(method);
        }
        return false;
    }

    public void share(MLShareParams params) {
        if (isPluginReady()) {
            this.shareService.share(params);
        }
    }
}
