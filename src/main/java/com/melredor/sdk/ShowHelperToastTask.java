/*
 * Shows the given message as a long toast using the helper's context, from whatever thread the
 * caller posts this to.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ShowHelperToastTask implements Runnable {

    final MLCoreV3Helper helper;
    final String message;

    ShowHelperToastTask(MLCoreV3Helper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(helper.context, message, Toast.LENGTH_LONG).show();
    }
}
