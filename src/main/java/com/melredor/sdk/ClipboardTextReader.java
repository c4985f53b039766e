/*
 * Reads the current clipboard text through the activity's clipboard service as a Callable, so the
 * caller decides which thread runs it and collects the String result.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;

final class ClipboardTextReader implements Callable<String> {

    final Activity activity;

    ClipboardTextReader(Activity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("NewApi")
    public final String call() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "";
        // An empty clipboard yields the empty string rather than null.
        if (clipboard.hasText()) text = clipboard.getText().toString();
        return text;
    }
}
