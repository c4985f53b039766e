/*
 * Clickable text span that routes taps on the first link to the builder's firstLinkClickListener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class FirstLinkSpan extends ClickableSpan {
    final CustomDialog.Builder builder;

    FirstLinkSpan(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Reported as BUTTON_POSITIVE, the same which value SecondLinkSpan sends.
        this.builder.firstLinkClickListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // With no super call, no link color is applied; only underlining is turned off.
        ds.setUnderlineText(false);
    }
}
