package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What FindPassword and SmsLogin share with AccountRegist's pattern: the code request with its
 * 60 s countdown (kept as a deadline in the AccountInfo preferences when the screen is left, once
 * initVcode has run), the signed posts on a worker thread and the handler codes 10 toast, 11 show
 * loading, 12 hide it, 14 countdown tick, 16 code answer; any other code goes to onResult.
 * GeneralRegist uses only the posts and the handler.
 */
abstract class VcodeScreen extends MLBaseActivity {
	Activity act;
	Dialog loadingDialog;
	SharedPreferences preferences;
	Button mGetVcodeBtn;
	volatile int leftTimes;
	boolean bGeting;
	private String leftTimeKey;

	/**
	 * A null json means the post failed.
	 */
	abstract void onResult(int what, String json);

	/**
	 * Runs after setContentView; resumes a countdown left running on this screen.
	 */
	final void initVcode(Button getVcodeBtn, String key) {
		act = this;
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		mGetVcodeBtn = getVcodeBtn;
		leftTimeKey = key;
		long vCodeLeftTime = preferences.getLong(key, 0) - System.currentTimeMillis();
		if (vCodeLeftTime > 0) {
			setVcodeBtnState((int) vCodeLeftTime / 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (leftTimeKey != null) {
			preferences.edit().putLong(leftTimeKey, bGeting ? System.currentTimeMillis() + leftTimes * 1000 : 0).commit();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	final String str(String name) {
		return getString(ResourceHelper.getIdentifier(this, "R.string." + name));
	}

	final void getVcode(String sendTo, String sysType) {
		if (bGeting) {
			return;
		}
		if ("".equals(sendTo)) {
			SendToHandler(10, str("ml_tt_login_12"));
			return;
		}
		setVcodeBtnState(60);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sendTo", sendTo);
		params.put("sysType", sysType);
		post("/SendVerifyCode", params, 16, "ml_tt_login_13");
	}

	/**
	 * Signs and posts to the user API on a worker thread; the answer (or null) comes back as what.
	 */
	final void post(final String path, final Map<String, String> params, final int what, final String loadingText) {
		new Thread() {
			public void run() {
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				Map<String, String> headers = MLHttpUtils.getHeaderParams();
				headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
				SendToHandler(11, str(loadingText));
				boolean ok = HttpProxy.sendPost(HttpProxy.getLoginUrl() + path, params, headers);
				SendToHandler(what, ok ? HttpProxy.getResult() : null);
				SendToHandler(12, null);
			}
		}.start();
	}

	private void setVcodeBtnState(final int leftSeconds) {
		if (bGeting) {
			return;
		}
		leftTimes = leftSeconds;
		bGeting = true;
		new Thread() {
			public void run() {
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(14, Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}

	final void ShowBtnState(int left) {
		if (left > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			mGetVcodeBtn.setTextColor(Color.WHITE);
			mGetVcodeBtn.setText(String.format(str("ml_tt_left_times"), left));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			mGetVcodeBtn.setText(str("ml_tt_get_vercode"));
			bGeting = false;
		}
	}

	/**
	 * A failed or refused code request ends the countdown on its next tick.
	 */
	private void getVcodeFinish(String json) {
		if (json == null) {
			leftTimes = 1;
			SendToHandler(10, str("ml_tt_login_10"));
			return;
		}
		try {
			JSONObject response = new JSONObject(json);
			if (response.getInt("result") != 200) {
				leftTimes = 1;
			}
			SendToHandler(10, response.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void SendToHandler(int what, String msg) {
		Message m = new Message();
		m.what = what;
		m.obj = msg;
		handler.sendMessage(m);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = msg.obj == null ? null : msg.obj.toString();
			switch (msg.what) {
				case 10:
					Toast.makeText(VcodeScreen.this, obj, Toast.LENGTH_SHORT).show();
					break;
				case 11:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					if (act != null && !act.isFinishing()) {
						loadingDialog = LoadingDialog.createLoadingDialog(VcodeScreen.this, obj, null, null);
						loadingDialog.show();
					}
					break;
				case 12:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case 14:
					ShowBtnState(Integer.parseInt(obj));
					break;
				case 16:
					getVcodeFinish(obj);
					break;
				default:
					onResult(msg.what, obj);
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the other account screens, back is swallowed: the buttons lead on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
