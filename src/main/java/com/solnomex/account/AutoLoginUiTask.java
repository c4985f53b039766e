package com.solnomex.account;

/**
 * Closes the auto-login loading dialog on the main thread before AutoLoginThread sends its request.
 */
final class AutoLoginUiTask implements Runnable {
	final AutoLoginThread thread;

	AutoLoginUiTask(AutoLoginThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		if (MelreDor.loadingDialog != null && MelreDor.loadingDialog.isShowing()) {
			MelreDor.loadingDialog.dismiss();
		}
	}
}
