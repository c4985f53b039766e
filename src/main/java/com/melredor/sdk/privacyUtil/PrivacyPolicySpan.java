/*
 * Clickable span createCommon puts over the privacy-policy title. A tap sends the dialog and
 * BUTTON_POSITIVE to the builder's privacy listener, which must be set before the tap.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacyPolicySpan extends ClickableSpan {
    private PrivacyCustomDialog.Builder builder;

    PrivacyPolicySpan(PrivacyCustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View widget) {
        builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * No underline, so the bold and color spans are the link's only styling.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
