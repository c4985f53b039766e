/*
 * Negative-choice handler on the splash dialog that dismisses it and still enters the main screen,
 * the same as confirming.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class SplashCancelListener implements DialogInterface.OnClickListener {

    final MLSplashActivity splashActivity;

    SplashCancelListener(MLSplashActivity activity) {
        super();
        splashActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        splashActivity.enterMain();
    }

}
