/*
 * Clickable span createCommon puts over the service-agreement title. A tap sends the dialog and
 * BUTTON_POSITIVE to the builder's service listener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ServiceAgreementSpan extends ClickableSpan{
     private PrivacyCustomDialog.Builder builder;
     ServiceAgreementSpan(PrivacyCustomDialog.Builder builder) {
         this.builder = builder;
    }

    @Override
    public void onClick(View widget) {
        // serviceListener must be set before a tap, since it is not null-checked.
        builder.serviceListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The underline is turned off, so only createCommon's bold and color spans mark the link.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
