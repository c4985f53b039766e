package com.solnomex.account;

import android.webkit.JavascriptInterface;

/**
 * Exposed to the agreement pages as "JavaBind": the page can close the screen.
 */
final class ServiceGameJavaBind {
	final ServiceGame activity;

	ServiceGameJavaBind(ServiceGame activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void close() {
		activity.runOnUiThread(new ServiceGameCancelListener(activity));
	}
}
