/*
 * Lazily creates one shared facade whose calls go to the user plugin made in init(). Before init,
 * or when the factory returns something that is not an MLUserAdapter, each call logs an error and
 * does nothing.
 */
package com.melredor;

import android.util.Log;

import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;

/**
 * User facade the game calls; forwards to the user plugin (ML_PLUGIN_USER).
 */
public class MelreDorUser {
    private static MelreDorUser instance;
    private MLUserAdapter userPlugin;

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized MelreDorUser getInstance() {
        if (instance == null) {
            instance = new MelreDorUser();
        }
        return instance;
    }

    /** Creates the user plugin; MLSDK.init calls it. */
    public void init() {
        Object p = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_USER);
        // Any other result is stored as null, which makes ready() fail for every later call.
        userPlugin = p instanceof MLUserAdapter ? (MLUserAdapter) p : null;
    }

    private boolean ready() {
        if (userPlugin == null) {
            Log.e(MLSDK.TAG, "The user plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    public boolean isSupport(String method) {
        // Reports false without asking the plugin when it is missing.
        return ready() && userPlugin.isSupportMethod(method);
    }

    public void login() {
        if (ready()) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (ready()) {
            userPlugin.logout();
        }
    }

    public void switchLogin() {
        if (ready()) {
            userPlugin.switchLogin();
        }
    }

    public void loginResponse(String jsonStr) {
        if (ready()) {
            userPlugin.loginResponse(jsonStr);
        }
    }

    /** Hands the role data to the plugin and sends it as a game event. */
    public void submitExtraData(MLUserExtraData extraData) {
        if (ready()) {
            userPlugin.submitExtraData(extraData);
        }
        // Runs whether or not the plugin is ready, so the game event is sent even without a user
        // plugin.
        MLSDK.getInstance().sendGameEvent(extraData);
    }

    public void exit() {
        if (ready()) {
            userPlugin.exit();
        }
    }
}
