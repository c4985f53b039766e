package com.melredor.sdk;

import android.content.DialogInterface;

final class SplashCancelListener implements android.content.DialogInterface.OnClickListener {

    final MLSplashActivity splashActivity;

    SplashCancelListener(MLSplashActivity mlsplashactivity) {
        super();
        splashActivity = mlsplashactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        splashActivity.enterMain();
    }

}
