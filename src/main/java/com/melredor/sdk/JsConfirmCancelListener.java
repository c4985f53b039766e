/*
 * Cancel button of the confirm dialog built by EngView.dealConfirm: it closes the dialog and
 * cancels the JsResult, so the page's confirm() returns false.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {

    final EngView engView;
    final JsResult result;

    JsConfirmCancelListener(EngView engView, JsResult result) {
        this.engView = engView;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        result.cancel();
    }
}
