/*
 * Button handler that closes the current dialog and shows the service dialog again with the same
 * context and callback.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.melredor.sdk.callback.ICallBack;

final class RetryServiceDialogListener implements DialogInterface.OnClickListener {
    final Context context;
    final ICallBack callback;
    RetryServiceDialogListener(Context context,ICallBack cb){
        this.context=context;
        this.callback=cb;
    }
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the reopened service dialog does not stack on top of this one.
        dialog.dismiss();
        ServiceDialogUtil.showServiceDialog(context,callback);
    }
}
