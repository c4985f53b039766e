/*
 * Password-reset screen built on VcodeScreen. The user enters an account name and requests a
 * verification code, then submits the code with a new password. submit checks the three fields in
 * order and posts them with the password RSA-encrypted. The answer comes back through onResult,
 * which shows a message and closes the screen on success. All messages are shown through
 * SendToHandler with what 10.
 */
package com.solnomex.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.RSAUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Find password: a code is sent to the account, then the new password is set on the server with
 * that code (/FindPasswd) and the screen closes back to login.
 */
public class FindPassword extends VcodeScreen {
	private EditText edt_username, edt_vcode, edt_newpw;
	Button mSubmitBtn, mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_retrieve"));
		edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_username"));
		edt_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_pw_vcode"));
		edt_newpw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_pw"));
		mSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_retrieve_submit"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		// mGetVcodeBtn is read on the next line, after initVcode has been given the code button
		// and the countdown key for this screen.
		initVcode((Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode")), "vCodeLeftTimeFind");
		mGetVcodeBtn.setOnClickListener(clickListener);
		mSubmitBtn.setOnClickListener(clickListener);
		mBackBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is checked before the fast-click guard, so closing works even on rapid repeated
			// taps.
			if (v.getId() == mBackBtn.getId()) {
				finish();
				overridePendingTransition(0, 0);
			} else if (MLSdkUtils.isFastClick()) {
				return;
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				getVcode(edt_username.getText().toString().trim(), "FindPasswd");
			} else if (v.getId() == mSubmitBtn.getId()) {
				submit();
			}
		}
	};

	final void submit() {
		String username = edt_username.getText().toString().trim();
		String vcode = edt_vcode.getText().toString().trim();
		String newPw = edt_newpw.getText().toString().trim();
		// Only the first empty field is reported, in the order name, code, new password. Trimming
		// makes all-space input count as empty.
		if ("".equals(username)) {
			SendToHandler(10, str("ml_tt_login_14"));
		} else if ("".equals(vcode)) {
			SendToHandler(10, str("ml_tt_login_11"));
		} else if ("".equals(newPw)) {
			SendToHandler(10, str("ml_tt_login_16"));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", username);
			// Only the new password is encrypted with the SDK public key; the name and code are
			// sent as typed, after trimming.
			params.put("npassword", RSAUtils.encrypt(newPw, MLSDK.getInstance().getPublicKey(), "utf-8"));
			params.put("vcode", vcode);
			// 17 tags this request, and its answer is handled in onResult.
			post("/FindPasswd", params, 17, "ml_tt_login_9");
		}
	}

	/**
	 * 17: 200 shows the done text and closes; else the server's msg.
	 */
	@Override
	void onResult(int what, String json) {
		// A null answer shows a fixed message and keeps the screen open.
		if (json == null) {
			SendToHandler(10, str("ml_tt_login_17"));
			return;
		}
		try {
			JSONObject res = new JSONObject(json);
			// If the result or msg field is missing, a JSONException is thrown and only printed,
			// and the screen stays as it is.
			if (res.getInt("result") == 200) {
				SendToHandler(10, str("ml_tt_login_18"));
				// The success text is queued through the handler before finish, so it is shown as
				// the screen closes.
				finish();
			} else {
				SendToHandler(10, res.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
