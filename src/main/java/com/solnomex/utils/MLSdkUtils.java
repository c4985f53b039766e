package com.solnomex.utils;

import android.app.Activity;

import com.solnomex.callback.IServiceCallBack;

public class MLSdkUtils {
	private static long lastClickTime = 0;

	/**
	 * True when the previous call was less than 1000 ms ago; every call records its time.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		lastClickTime = time;
		return fast;
	}

	/**
	 * The agreement dialog: its links open the service agreement and the privacy policy, agree
	 * closes it and reports "ok", cancel only closes it.
	 */
	public static void serviceDialog(Activity activity, IServiceCallBack callBack) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_tt_service_tips",
				activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_reg_sure_service")));
		builder.firstLinkClickListener = new ServiceAgreementClickListener(activity);
		builder.secondLinkClickListener = new PrivacyPolicyClickListener(activity);
		builder.setPositiveButton(new CallbackClickListener(callBack), null);
		builder.createCommon().show();
	}
}
