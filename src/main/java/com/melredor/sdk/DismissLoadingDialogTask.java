package com.melredor.sdk;

final class DismissLoadingDialogTask implements Runnable {

    final MLCoreV3Helper helper;

    DismissLoadingDialogTask(MLCoreV3Helper mlcorev3helper) {
        super();
        helper = mlcorev3helper;
    }

    @Override
    public final void run() {
        if (helper.loadingDialog != null) {
            helper.loadingDialog.dismiss();
            MLCoreV3Helper.resetLoading(helper);
        }
    }
}
