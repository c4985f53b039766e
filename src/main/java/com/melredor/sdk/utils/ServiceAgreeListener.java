/*
 * Accept handler that closes the dialog, stores isAllowService as true in ServiceDialogUtil's
 * shared preferences, then reports success to the callback.
 */
package com.melredor.sdk.utils;

import android.content.DialogInterface;

import com.melredor.sdk.callback.ICallBack;

final class ServiceAgreeListener implements DialogInterface.OnClickListener {
    final ICallBack callback;
    ServiceAgreeListener(ICallBack back){
        this.callback=back;
    }
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // commit() writes synchronously, so the flag is saved before onFinish runs.
        ServiceDialogUtil.prefs.edit().putBoolean("isAllowService",true).commit();
        this.callback.onFinish("ok",true);
    }
}
