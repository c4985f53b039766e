/*
 * Writes one fixed string to the clipboard through the activity's clipboard service when run, so
 * the caller can post it to whichever thread it picks.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

final class CopyToClipboardTask implements Runnable {

    final Activity activity;
    final String text;

    CopyToClipboardTask(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    @SuppressLint("NewApi")
    public final void run() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
