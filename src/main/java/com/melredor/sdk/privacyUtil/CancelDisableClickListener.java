/*
 * Cancel-button handler used by create. It makes the button unclickable so later taps stop
 * registering, then passes the built dialog and BUTTON_POSITIVE to the builder's cancel listener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelDisableClickListener implements View.OnClickListener {
    private PrivacyCustomDialog.Builder builder;

    CancelDisableClickListener(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.cancelButton.setClickable(false);
        builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
