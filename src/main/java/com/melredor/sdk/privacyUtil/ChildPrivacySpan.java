/*
 * Clickable span that createCommon places over the children's information guide title. A tap
 * forwards the dialog and BUTTON_POSITIVE to the builder's child-privacy listener, and the link is
 * drawn without an underline.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ChildPrivacySpan extends ClickableSpan{
     private PrivacyCustomDialog.Builder builder;
     ChildPrivacySpan(PrivacyCustomDialog.Builder builder) {
         this.builder = builder;
    }

    @Override
    public void onClick(View widget) {
        // If no child-privacy listener is set, as after a four-listener setPositiveButton, the tap
        // is ignored.
        if(builder.childPrivacyListener != null) {
            builder.childPrivacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
