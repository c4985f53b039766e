package com.melredor.sdk.privacyUtil;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span for the service agreement text. It runs serviceListener against the builder's current
 * dialog.
 */
final class ServiceAgreementSpan extends ClickableSpan{
     private PrivacyCustomDialog.Builder builder;
     ServiceAgreementSpan(PrivacyCustomDialog.Builder builder) {
         this.builder = builder;
    }

    @Override
    public void onClick(View widget) {
        // serviceListener must be set before a tap, since it is not null-checked. -1 is
        // DialogInterface.BUTTON_POSITIVE.
        builder.serviceListener.onClick(builder.dialog, -1);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
