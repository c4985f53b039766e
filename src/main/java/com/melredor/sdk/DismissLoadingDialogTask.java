/*
 * Closes the helper's loading dialog when one is set, then has the helper reset its loading state.
 */
package com.melredor.sdk;

final class DismissLoadingDialogTask implements Runnable {

    final MLCoreV3Helper helper;

    DismissLoadingDialogTask(MLCoreV3Helper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void run() {
        // With no dialog set, the run does nothing, so the reset is also skipped.
        if (helper.loadingDialog != null) {
            helper.loadingDialog.dismiss();
            MLCoreV3Helper.resetLoading(helper);
        }
    }
}
