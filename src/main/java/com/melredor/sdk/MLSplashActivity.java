/*
 * Shows the service splash layout, then goes straight to the game when consent was stored earlier,
 * or runs the service dialog, whose callback can lead to showPermissionDialog. enterMain always
 * finishes this activity, even when the main activity cannot start.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melredor.sdk.privacyUtil.PrivacyCustomDialog;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.utils.ServiceDialogUtil;
import com.solnomex.utils.ResourceHelper;

/**
 * Asks for the service/privacy consent once (stored as isAllowService), then starts the game's
 * main activity named by ML_MAIN_ACTIVITY.
 */
public class MLSplashActivity extends Activity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.service_splash"));
        // The same store ServiceDialogUtil writes the consent to.
        prefs = getSharedPreferences("AccountVists", MODE_PRIVATE);
        // Loads the settings when the main service URL is still unknown, so that getMainActivity
        // in enterMain can read ML_MAIN_ACTIVITY.
        if (MLPropertiesUtils.getMainServiceUrl() == null) {
            MLPropertiesUtils.initProperties(this);
        }
        if (prefs.getBoolean("isAllowService", false)) {
            enterMain();
        } else {
            ServiceDialogUtil.showServiceDialog(this, new SplashPermissionCallback(this));
        }
    }

    static void showPermissionDialog(MLSplashActivity activity) {
        PrivacyCustomDialog dialog = new PrivacyCustomDialog.Builder(activity)
                .setPositiveButton(new SplashConfirmListener(activity), new SplashCancelListener(activity), null, null)
                .create();
        // If no privacy dialog can be built, the splash moves on to the game instead of waiting.
        if (dialog == null) {
            activity.enterMain();
            return;
        }
        dialog.show();
    }

    void enterMain() {
        try {
            // The class is named within this app's package. If it is missing, the failure is
            // printed and the splash still finishes.
            startActivity(new Intent().setClassName(this, MLPropertiesUtils.getMainActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
