package com.melredor;

import android.widget.Toast;

/**
 * Shows the server's message for a refused order.
 */
final class OrderFailTipRunnable implements Runnable {

    final MLOrderTask task;

    OrderFailTipRunnable(MLOrderTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, task.failMessage, Toast.LENGTH_SHORT).show();
    }
}
