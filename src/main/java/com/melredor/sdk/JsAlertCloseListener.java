package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertCloseListener implements android.content.DialogInterface.OnClickListener {

    final EngViewChromeClient owner;
    final JsResult result;

    JsAlertCloseListener(EngViewChromeClient engviewchromeclient, JsResult jsresult) {
        owner = engviewchromeclient;
        result = jsresult;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        result.confirm();
    }
}
