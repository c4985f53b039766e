package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.ClipboardManager;

final class CopyToClipboardTask implements Runnable {

    final Activity activity;
    final String text;

    CopyToClipboardTask(Activity activity1, String s) {
        activity = activity1;
        text = s;
    }

    @Override
    @SuppressLint("NewApi")
    public final void run() {
        ClipboardManager clipboardmanager = (ClipboardManager) activity.getSystemService("clipboard");
        clipboardmanager.setText(text);
    }
}
