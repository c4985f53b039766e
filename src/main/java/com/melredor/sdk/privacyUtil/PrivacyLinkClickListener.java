/*
 * Handler for the builder's privacy text view. It makes the view unclickable so it stops taking
 * taps, then passes the built dialog and BUTTON_POSITIVE to the privacy listener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class PrivacyLinkClickListener implements View.OnClickListener {
    private PrivacyCustomDialog.Builder builder;

    PrivacyLinkClickListener(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.privacyTextView.setClickable(false);
        builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
