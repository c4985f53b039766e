/*
 * Final refusal handler that closes the dialog, records isAllowService as false, and reports
 * failure to the callback with "error".
 */
package com.melredor.sdk.utils;

import android.content.DialogInterface;

import com.melredor.sdk.callback.ICallBack;

final class ServiceDeclineListener implements DialogInterface.OnClickListener {
    final ICallBack callback;
    ServiceDeclineListener(ICallBack cb){
        this.callback=cb;
    }
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null prefs only skips the write; the callback still fires.
        if (ServiceDialogUtil.prefs != null) {
            ServiceDialogUtil.prefs.edit().putBoolean("isAllowService", false).commit();
        }
        this.callback.onFinish("error", false);
    }
}
