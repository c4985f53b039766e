/*
 * Cancel-button handler used by createCommon. It leaves the button clickable, so it can fire
 * again, and reports each tap to the builder's cancel listener with the built dialog and
 * BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private PrivacyCustomDialog.Builder builder;

    CancelClickListener(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.cancelButton.setClickable(true);
        builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
