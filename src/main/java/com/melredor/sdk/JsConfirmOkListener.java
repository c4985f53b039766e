/*
 * OK button of the confirm dialog built by EngView.dealConfirm: it closes the dialog and confirms
 * the JsResult, so the page's confirm() returns true.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {

    final EngView engView;
    final JsResult result;

    JsConfirmOkListener(EngView engView, JsResult result) {
        this.engView = engView;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        result.confirm();
    }

}
