/*
 * Button handler for JSON-described JavaScript alerts. It confirms the stored JsResult, which
 * unblocks the page's alert() call whatever button label was shown.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertPositiveListener implements DialogInterface.OnClickListener {

    final EngViewChromeClient owner;
    final JsResult result;

    JsAlertPositiveListener(EngViewChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
