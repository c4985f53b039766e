package com.solnomex.account;

import android.view.View;

/**
 * Closes the agreement screen (close button, or the page through JavaBind).
 */
final class ServiceGameCancelListener implements View.OnClickListener, Runnable {
	final ServiceGame activity;

	ServiceGameCancelListener(ServiceGame activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		run();
	}

	@Override
	public void run() {
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
