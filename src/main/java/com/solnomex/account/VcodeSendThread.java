/*
 * Sends a verification-code request for one user name on its own thread, using the same signed
 * parameters and message codes as AccountRegist.getVcode. Progress, the server reply (16) or a
 * failure toast (10) go through the owner's handler. Message 12 is sent last on both outcomes, so
 * the loading dialog closes.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class VcodeSendThread extends Thread {
	final private String username;
	final private AccountRegist owner;

	VcodeSendThread(AccountRegist r, String name) {
		owner = r;
		username = name;
	}

	public void run() {
		// 发送
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		params.put("sendTo", username);
		params.put("sysType", "Register");
		Map<String, String> headers = MLHttpUtils.getHeaderParams();
		String sign = MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey());
		headers.put("X-App-Sign", sign);
		// send
		owner.SendToHandler(11, owner.getString(ResourceHelper.getIdentifier(owner, "R.string.ml_tt_login_13")));
		boolean postResult = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers);
		if (postResult) {
			owner.SendToHandler(16, HttpProxy.getResult());
		} else {
			owner.SendToHandler(10, owner.getString(ResourceHelper.getIdentifier(owner, "R.string.ml_tt_login_10")));
			// Sets the owner's countdown to 1, so its next tick reaches zero and the code button
			// unlocks.
			owner.leftTimes = 1;
		}
		owner.SendToHandler(12, null);
	}
}
