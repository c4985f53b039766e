/*
 * Clickable text span that routes taps on the second link to the builder's
 * secondLinkClickListener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class SecondLinkSpan extends ClickableSpan {
    final CustomDialog.Builder builder;

    SecondLinkSpan(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Reported as BUTTON_POSITIVE, the same which value FirstLinkSpan sends.
        this.builder.secondLinkClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Without a super call, no link color is applied; only underlining is turned off.
        ds.setUnderlineText(false);
    }
}
