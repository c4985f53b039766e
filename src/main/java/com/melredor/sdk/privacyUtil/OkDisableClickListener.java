/*
 * OK-button handler used by create. It makes the button unclickable so later taps stop
 * registering, then hands the built dialog and BUTTON_POSITIVE to the builder's OK listener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class OkDisableClickListener implements View.OnClickListener {
    private PrivacyCustomDialog.Builder builder;

    OkDisableClickListener(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.okButton.setClickable(false);
        builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
