package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsPromptConfirmListener implements android.content.DialogInterface.OnClickListener {

    final EngView engView;
    final JsResult result;

    JsPromptConfirmListener(EngView engview, JsResult jsresult) {
        engView = engview;
        result = jsresult;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        result.confirm();
    }

}
