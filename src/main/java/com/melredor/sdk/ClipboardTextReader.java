package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;

final class ClipboardTextReader implements Callable {

    final Activity activity;

    ClipboardTextReader(Activity activity1) {
        activity = activity1;
    }

    @Override
    @SuppressLint("NewApi")
    public final Object call() {
        ClipboardManager clipboardmanager = (ClipboardManager) activity.getSystemService("clipboard");
        String s = "";
        if (clipboardmanager.hasText()) s = clipboardmanager.getText().toString();
        return s;
    }
}
