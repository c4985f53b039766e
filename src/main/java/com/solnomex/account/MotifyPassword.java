/*
 * Activity for changing a password. On submit it checks that username, old password and new
 * password are non-empty. A worker thread then RSA-encrypts both passwords with the SDK public
 * key, signs the request and posts it to /Passwd. The worker reports back through handler
 * messages: 10 shows a toast, 11 replaces the loading dialog, 12 dismisses it, and 17 or 18 parse
 * the server reply. On destroy it writes a verification-code deadline to the "AccountInfo"
 * preferences.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MotifyPassword extends MLBaseActivity {

	Button mBackBtn,mFindPwBtn,mSetSubmitBtn;
	private EditText mSetUsernameEdt,mSetOldPwEdt,mSetNewPwEdt;
	Activity act;
	/**
	 * Replaced on each message 11, so at most one loading dialog is tracked.
	 */
	Dialog loadingDialog;
	private boolean bGeting;
	private int leftTimes;
	private SharedPreferences preferences;
	
	/**
	 * Created with no Looper argument during construction, so it is bound to the main thread;
	 * worker messages therefore update views and toasts there, in the order they were sent.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 10:
				 Toast.makeText(MotifyPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Any earlier dialog is dismissed before a new one is made, so none is left
				// orphaned.
				if(loadingDialog != null)
					loadingDialog.dismiss();
				// Skipped while the activity is finishing, so no dialog is attached to a closing
				// window.
				if(act != null && !act.isFinishing()) {
					loadingDialog = LoadingDialog.createLoadingDialog(MotifyPassword.this,
							msg.obj.toString(), null, null);
					loadingDialog.show();
				}
				break;
			case 12:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;
			case 17:
			// Both codes parse a server reply; only 17 is sent from this file.
			case 18:
				SetPwFinish(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and every view id are looked up by resource name at runtime.
		this.setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_setting"));
		act = this;
		InitCtrls();
		BindEvent();
		
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stores an absolute deadline in ms. For example, leftTimes 45 at time 1,000,000 gives
		// 1,045,000. When no countdown is running, it stores 0.
		if(bGeting)
			preferences.edit().putLong("vCodeLeftTimePw", System.currentTimeMillis() + leftTimes * 1000).commit();
		else
			preferences.edit().putLong("vCodeLeftTimePw", 0L).commit();
	}

	private void InitCtrls(){
		mFindPwBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_to_findpw"));
		mBackBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mSetSubmitBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_setting_submit"));
		mSetUsernameEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_username"));
		mSetOldPwEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_oldpw"));
		mSetNewPwEdt = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_newpw"));
	}

	private void BindEvent(){
		mBackBtn.setOnClickListener(clickListener);
		mFindPwBtn.setOnClickListener(clickListener);
		mSetSubmitBtn.setOnClickListener(clickListener);
		
		mSetSubmitBtn.setOnTouchListener(touchListener);
		mFindPwBtn.setOnTouchListener(touchListener);
		mBackBtn.setOnTouchListener(touchListener);
	}
	
	/**
	 * Buttons are told apart by view id; BindEvent runs in onCreate, after this field initializer,
	 * so it is never null there.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == mBackBtn.getId())
			{
				MotifyPassword.this.finish();
			}
			else if(v.getId() == mFindPwBtn.getId()){
				// Switches to FindPassword and closes this screen with no transition animation.
				Intent intent = new Intent();
				intent.setClass(MotifyPassword.this, FindPassword.class);
				MotifyPassword.this.startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else if(v.getId() == mSetSubmitBtn.getId())
			{
				// Rapid repeat submits are dropped according to MLSdkUtils.isFastClick.
				if(MLSdkUtils.isFastClick()) return;
				SubmitSetMotifyPassword();
			}
		}
		
	};

	private View.OnTouchListener touchListener = new MotifyPasswordTouchListener(this);
	
	/**
	 * Each call queues a fresh Message; the handler runs them on the main thread in sending order.
	 */
	final void SendToHandler(int what,String obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;

		if(handler != null)
			handler.sendMessage(msg);
	}
	
	final void SetPwFinish(String result)
	{
		try {
			// Result 200 shows the success text and closes the screen. Other codes show the
			// server's "msg". Malformed JSON is only printed, with no message to the user.
			JSONObject res = new JSONObject(result);
			if(res.getInt("result") == 200){
				SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_20")));
				finish();
			}
			else{
				SendToHandler(10, res.getString("msg"));
			}
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	final void SubmitSetMotifyPassword()
	{
		// Trimming makes whitespace-only input count as empty in the checks below.
		final String username = mSetUsernameEdt.getText().toString().trim();
		final String oldPw = mSetOldPwEdt.getText().toString().trim();
		final String newPw = mSetNewPwEdt.getText().toString().trim();
		
		if(username == null || "".equals(username))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
			return;
		}
		if(oldPw == null || "".equals(oldPw))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
			return;
		}
		if(newPw == null || "".equals(newPw))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
			return;
		}
		
		// The post runs off the main thread; the three final locals carry the input into it.
		new Thread(){
			@Override
			public void run() {
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				reqParams.put("userName", username);
				// Only the passwords are RSA-encrypted (UTF-8); the username is sent as is.
				reqParams.put("password", RSAUtils.encrypt(oldPw, MLSDK.getInstance().getPublicKey(), "utf-8"));
				reqParams.put("npassword", RSAUtils.encrypt(newPw, MLSDK.getInstance().getPublicKey(), "utf-8"));
				Map<String , String> header = MLHttpUtils.getHeaderParams();
				// The signature is computed before X-App-Sign is put into the header.
				String sign = MLHttpUtils.Sign(reqParams, header, MLSDK.getInstance().getAppKey());
				header.put("X-App-Sign", sign);
				// The loading dialog is queued before the post, so it appears first.
				SendToHandler(11, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_9")));
				boolean sent = HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/Passwd", reqParams, header);
				Log.e("MANWEI", "flag:"+sent);
				if(sent)
					SendToHandler(17, HttpProxy.getResult());
				else{
					SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_17")));
				}
				// Sent after either outcome, so the dialog is dismissed after the reply or failure
				// toast is queued.
				SendToHandler(12, null);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is swallowed; only mBackBtn leaves this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
