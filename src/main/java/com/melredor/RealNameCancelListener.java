package com.melredor;

import android.content.DialogInterface;

/**
 * Real-name warning "cancel": closes the warning; the pay stays stopped.
 */
final class RealNameCancelListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    RealNameCancelListener(MLOrderTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
