/*
 * Closes the real-name warning and starts RealNameActivity from the order task's activity; the
 * task provides only that activity and is otherwise left unchanged.
 */
package com.melredor;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Real-name warning "confirm": closes the warning and opens the real-name screen.
 */
final class RealNameConfirmListener implements DialogInterface.OnClickListener {

    final MLOrderTask task;

    RealNameConfirmListener(MLOrderTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(task.activity, RealNameActivity.class);
        task.activity.startActivity(intent);
    }
}
