/*
 * Close button handler for plain-text JavaScript confirms. It always confirms, so the page's
 * confirm() call gets true back.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCloseListener implements DialogInterface.OnClickListener {

    final EngViewChromeClient owner;
    final JsResult result;

    JsConfirmCloseListener(EngViewChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
