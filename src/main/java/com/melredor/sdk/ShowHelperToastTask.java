package com.melredor.sdk;

import android.widget.Toast;

final class ShowHelperToastTask implements Runnable {

    final MLCoreV3Helper helper;
    final String message;

    ShowHelperToastTask(MLCoreV3Helper mlcorev3helper, String s) {
        helper = mlcorev3helper;
        message = s;
    }

    @Override
    public final void run() {
        Toast.makeText(helper.context, message, Toast.LENGTH_LONG).show();
    }
}
