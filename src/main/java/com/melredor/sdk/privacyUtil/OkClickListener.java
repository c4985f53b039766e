/*
 * OK-button handler used by createCommon. It keeps the button clickable, so repeated taps keep
 * reaching the builder's OK listener, which gets the built dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final  class OkClickListener implements View.OnClickListener {
    private PrivacyCustomDialog.Builder builder;

    OkClickListener(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.okButton.setClickable(true);
        builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
