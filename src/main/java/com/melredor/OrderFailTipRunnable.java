package com.melredor;

import android.widget.Toast;

/**
 * Shows the server's message for a refused order.
 */
final class OrderFailTipRunnable implements Runnable {

    final MLOrderTask task;

    OrderFailTipRunnable(MLOrderTask mlordertask) {
        super();
        task = mlordertask;
    }

    @Override
    public final void run() {
        Toast.makeText(task.activity, task.resultCode, Toast.LENGTH_SHORT).show();
    }
}
