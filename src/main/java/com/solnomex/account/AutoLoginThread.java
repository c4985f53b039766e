/*
 * Runs a delayed auto-login on its own thread: after a 2-second pause it posts AutoLoginUiTask to
 * the main thread, then posts the cached refresh token to the AutoLogin endpoint. On a 200 result
 * it hands the response data to the MelreDor login callback and stores the login type, new refresh
 * token and auto-login flag in MelreDor's preferences. Any other outcome opens the login screen.
 */
package com.solnomex.account;

import android.app.Activity;
import android.os.SystemClock;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits 2000 ms, posts the UI task, then sends the request only if MelreDor.isAutoLogining is
 * already true.
 */
class AutoLoginThread extends Thread {
	
	private final Activity activity;

	AutoLoginThread(Activity aty) {
		activity = aty;
	}

	@Override
	public void run() {
		// Sleeping here blocks only this worker thread, not the UI.
		SystemClock.sleep(2000);
		MLSDK.getInstance().runOnMainThread(new AutoLoginUiTask(this));
		if (MelreDor.isAutoLogining) {
			MelreDor.isAutoLogining = true;
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
			reqParams.put("refreshToken", MLSDK.getInstance().getCache("MLRefreshToken"));
			Map<String, String> header = MLHttpUtils.getHeaderParams();
			// The signature covers the parameters and the header map as they are before X-App-Sign
			// is added.
			String sign = MLHttpUtils.Sign(reqParams, header, MLSDK.getInstance().getAppKey());
			header.put("X-App-Sign", sign);

			boolean sent = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/AutoLogin", reqParams, header);

			if (sent) {
				try {
					JSONObject result = new JSONObject(HttpProxy.getResult());
					if (result.getInt("result") == 200) {
						if (MelreDor.getLoginCallback() != null) {
							// loginType is written into the data object before the callback, so
							// the callback receives it.
							result.getJSONObject("data").put("loginType", "phone");
							MelreDor.getLoginCallback().onSuccess(result.getJSONObject("data"));
							MelreDor.getPreferences().edit().putString("loginType", "phone").commit();
						}
						
						JSONObject data = result.getJSONObject("data");
						// If "refreshToken" is absent, getString throws after the callback has
						// already run, and control falls through to the login screen.
						MelreDor.getPreferences().edit().putString("MLRefreshToken", data.getString("refreshToken")).commit();
						MelreDor.getPreferences().edit().putBoolean("bAutoLogin", true).commit();
						// Returning here is the only path that skips the login screen.
						return;
					}
				} catch (JSONException e) {}
			}
			// Reached when the post fails, the result is not 200, or the JSON is malformed.
			MelreDor.startActivity(activity);
		}
	}
}
