/*
 * Dialog button listener that closes the dialog and reports "ok" to an IServiceCallBack.
 */
package com.solnomex.utils;

import android.content.DialogInterface;

import com.solnomex.callback.IServiceCallBack;

final class CallbackClickListener implements DialogInterface.OnClickListener {
    CallbackClickListener(IServiceCallBack callback) {
        this.callback = callback;
    }

    final IServiceCallBack callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the callback runs, whichever button was pressed.
        dialog.dismiss();
        this.callback.onFinish("ok");
    }
}
