/*
 * Phone-number login screen built on VcodeScreen. onCreate finds the views and calls initVcode
 * with this screen's own preference key, so a countdown left running here resumes. Every tap goes
 * through one listener, which requests a code or submits. smsLogin posts on a worker thread under
 * result code 13, and the base handler hands that code to onResult on the UI thread.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS login: a code to the phone, then /SmsLogin with it. The answer finishes like
 * Login.LoginFinish: 200 tells the login callback and caches the refresh token, else onFailure
 * and the server's msg.
 */
public class SmsLogin extends VcodeScreen {
	private EditText edt_phone, edt_vcode;
	Button mLoginBtn, mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_sms_login"));
		edt_phone = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_username"));
		edt_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_vcode"));
		mLoginBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_submit"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_backto_login"));
		initVcode((Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.sms_btn_getVcode")), "vCodeLeftTimeSms");
		mGetVcodeBtn.setOnClickListener(clickListener);
		mLoginBtn.setOnClickListener(clickListener);
		mBackBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is tested before isFastClick, so it always works and does not record a click
			// time.
			if (v.getId() == mBackBtn.getId()) {
				startActivity(new Intent(SmsLogin.this, Login.class));
				finish();
				overridePendingTransition(0, 0);
			} else if (MLSdkUtils.isFastClick()) {
				return;
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				getVcode(edt_phone.getText().toString().trim(), "Login");
			} else if (v.getId() == mLoginBtn.getId()) {
				smsLogin();
			}
		}
	};

	final void smsLogin() {
		String phone = edt_phone.getText().toString().trim();
		String vcode = edt_vcode.getText().toString().trim();
		// The phone is checked first, so when both fields are empty only the phone message is
		// shown.
		if ("".equals(phone)) {
			SendToHandler(10, str("ml_tt_login_12"));
		} else if ("".equals(vcode)) {
			SendToHandler(10, str("ml_tt_login_11"));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("vcode", vcode);
			// 13 is not one of the handler's own codes (10, 11, 12, 14, 16), so the answer falls
			// through to onResult.
			post("/SmsLogin", params, 13, "ml_tt_login_1");
		}
	}

	@Override
	void onResult(int what, String json) {
		OnLoginListener cb = MelreDor.getLoginCallback();
		// A null json means sendPost failed. The callback gets -1 because there is no server
		// result code.
		if (json == null) {
			if (cb != null) {
				cb.onFailure(-1);
			}
			SendToHandler(10, str("ml_tt_login_7"));
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			if (result == 200) {
				if (cb != null) {
					cb.onSuccess(obj.getJSONObject("data"));
					// The refresh token is cached only when a login callback is registered, since
					// this sits inside the cb check.
					String refreshToken = obj.getJSONObject("data").optString("refreshToken");
					if (!StringUtils.isNullorEmpty(refreshToken)) {
						MLSDK.getInstance().setCache("MLRefreshToken", refreshToken);
					}
				}
				// The login type is stored and the screen closes even when no callback is set.
				preferences.edit().putString("loginType", "phone").commit();
				finish();
			} else {
				if (cb != null) {
					cb.onFailure(result);
				}
				SendToHandler(10, obj.getString("msg"));
			}
		} catch (JSONException e) {
			// A malformed answer, or one missing result, msg or data, is only logged: no callback
			// fires and the screen stays open. The loading dialog still closes, because post sends
			// 12 after the result.
			Log.e("SmsLogin", "bad answer: " + json);
		}
	}
}
