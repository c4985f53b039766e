/*
 * Refusal handler that does not report failure directly; it closes the dialog and opens
 * ServiceDialogUtil's confirm tip dialog, passing on the context and callback.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.melredor.sdk.callback.ICallBack;

final class ServiceRejectListener implements DialogInterface.OnClickListener {
    final Context context;
    final ICallBack callback;
    ServiceRejectListener(Context context,ICallBack cb){
        this.context=context;
        this.callback=cb;
    }
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ServiceDialogUtil.showConfirmTipDialog(context, callback);
    }
}
