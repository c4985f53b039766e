package com.melredor.sdk;

import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class SplashPermissionCallback implements ICallBack {

    final MLSplashActivity splashActivity;

    SplashPermissionCallback(MLSplashActivity mlsplashactivity) {
        super();
        splashActivity = mlsplashactivity;
    }

    @Override
    public final void onFinish(String s, boolean flag) {
        if (flag) {
            splashActivity.prefs.edit().putBoolean("isAllowService", true).commit();
            if (MLPropertiesUtils.skipToastPermission()) {
                splashActivity.enterMain();
                return;
            } else {
                MLSplashActivity.showPermissionDialog(splashActivity);
                return;
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
    }
}
