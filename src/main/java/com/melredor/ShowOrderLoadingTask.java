/*
 * Creates the payment loading dialog on the order task's activity and stores it in the task so the
 * task can reach it later.
 */
package com.melredor;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

/**
 * Shows the loading dialog while the order id is fetched; onPostExecute dismisses it.
 */
final class ShowOrderLoadingTask implements Runnable {

    final MLOrderTask task;

    ShowOrderLoadingTask(MLOrderTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        // No dialog is made for a missing or finishing activity, so task.loadingDialog then keeps
        // its earlier value.
        if (task.activity == null || task.activity.isFinishing()) {
            return;
        }
        task.loadingDialog = LoadingDialog.createLoadingDialog(task.activity,
                task.activity.getString(ResourceHelper.getIdentifier(task.activity, "R.string.ml_tt_gopay_loading")), null, null);
        task.loadingDialog.show();
    }
}
