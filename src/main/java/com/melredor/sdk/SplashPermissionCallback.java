/*
 * Reacts to the splash screen's service-consent result. Consent is saved to the activity's
 * preferences, then the app either goes straight to the main screen or first shows the permission
 * dialog, depending on MLPropertiesUtils.skipToastPermission. Refusal ends the process.
 */
package com.melredor.sdk;

import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class SplashPermissionCallback implements ICallBack {

    final MLSplashActivity splashActivity;

    SplashPermissionCallback(MLSplashActivity activity) {
        super();
        splashActivity = activity;
    }

    @Override
    public final void onFinish(String msg, boolean success) {
        if (success) {
            // commit writes synchronously, so the flag is stored before the next screen reads it.
            splashActivity.prefs.edit().putBoolean("isAllowService", true).commit();
            if (MLPropertiesUtils.skipToastPermission()) {
                splashActivity.enterMain();
                return;
            } else {
                MLSplashActivity.showPermissionDialog(splashActivity);
                return;
            }
        } else {
            // Refusal kills the app's own process immediately, without finishing the activity.
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
    }
}
