/*
 * Logs a user in with an account name and password, through WeChat (the installed app or a QR
 * scan), or through the DouYinLogin helper. onCreate loads the layout and binds the views to one
 * shared click listener and one shared touch listener. It then restores the checkbox flags and
 * AES-encoded credentials from the "AccountInfo" preferences and handles a registration result
 * passed in the Intent. Password login runs on a worker thread that RSA-encrypts the password,
 * signs the form, posts it and reports back through the Handler. LoginFinish parses the reply,
 * notifies MelreDor's login callback and, on result 200, saves the credentials and closes the
 * screen. While openService is true, an agreement checkbox must be ticked before any login button
 * does anything.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.callback.IServiceCallBack;
import com.solnomex.utils.AESEncode;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.dalrano.utils.DouYinLogin;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.StringUtils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class Login extends MLBaseActivity {

	// EditText
	EditText edt_username, edt_psw;
	// Button
	Button btn_wx_login, btn_dy_login;
	Button btn_login, btn_select1, btn_select2, btn_modify_pw, btn_forgetmm;
	TextView btn_toregist,btn_fw,btn_pra;
	Dialog loadingDialog;
	/**
	 * Filled from preferences in initLocalData and overwritten from the text fields on a login
	 * click; autoLogin reads these fields from its worker thread.
	 */
	String Login_name, Login_password;// 登录用户名，密码

	// 用户保存登录
	SharedPreferences preferences;
	/**
	 * Mirrors the preference "flag1"; initLocalData replaces this default with the stored value.
	 */
	boolean rememberPassword = false;
	/**
	 * Mirrors the preference "flag2" and is only true while rememberPassword is also true.
	 */
	boolean autoLoginChecked = false;

	Toast mToast;

	LinearLayout loginLayout;

	/**
	 * Set in onCreate; Handler code 11 and the WeChat success path check act.isFinishing before
	 * using it.
	 */
	public static Activity act = null;// 本页面Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// ResourceHelper resolves the layout from its "R.layout..." name string at run time; a
			// failure here is only printed.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned before views are bound so Handler messages posted during setup can already test
		// act.
		act = this;
		try {
			initLoginView();
			BindEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try and dereferences btn_toregist, service_check and the edit fields,
		// so it relies on initLoginView having succeeded.
		initLocalData();
		// If the Intent carries a registration reply, LoginFinish may call finish() while onCreate
		// is still running.
		fromRegdata(savedInstanceState);
		try{
			MLSDKParams mlsdkParams = MLSDK.getInstance().getSDKParams();
			// The WeChat button is shown only when "weixin_AppId" is non-empty, and only then is
			// api created and registered with that id.
			APP_ID = mlsdkParams.getString("weixin_AppId");
			if (APP_ID != null && APP_ID.length() > 0) {
				btn_wx_login.setVisibility(View.VISIBLE);
				api = WXAPIFactory.createWXAPI(this, APP_ID ,true);
				api.registerApp(APP_ID);
			} else {
				btn_wx_login.setVisibility(View.GONE);
			}
			// The DouYinLogin button is shown only when a non-empty "douyin_clientkey" is present.
			// Any exception in this block is ignored, which leaves the button visibility as
			// already set.
			if (mlsdkParams.contains("douyin_clientkey") && mlsdkParams.getString("douyin_clientkey").length() > 0) {
				douyin_ClientKey = mlsdkParams.getString("douyin_clientkey");
				DouYinLogin.init(douyin_ClientKey);
				if (btn_dy_login != null) {
					btn_dy_login.setVisibility(View.VISIBLE);
				}
			}
		}catch (Exception e){
		}
	}


    /**
     * onResume and onPause only delegate to the superclass.
     */
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Worker threads reach it
	 * through SendToHandler with 10 = toast msg.obj, 11 = show the loading dialog, 12 = dismiss
	 * it, 13 = pass the server reply to LoginFinish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				Toast.makeText(Login.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 11) {
				// Dismissing first keeps at most one loading dialog referenced when several 11
				// messages arrive.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Showing a dialog on a finishing activity can throw, so a new dialog is only
				// created while the activity is live.
				if (act != null && !act.isFinishing()) {
					loadingDialog = LoadingDialog
							.createLoadingDialog(
									Login.this,
									getString(ResourceHelper.getIdentifier(
											Login.this,
											"R.string.ml_tt_login_1")), null,
									null);
					loadingDialog.show();
				}
			}
			else if (msg.what == 12) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();

				}
			}
			else if (msg.what == 13) {
				// LoginFinish runs here on the UI thread, so its view reads and finish() call are
				// on the main thread.
				LoginFinish(msg.obj.toString());
			}
		}
	};

	// 事件处理--------------------------------------------------------------------------------------------------------------------
	// 按钮事件
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Every clickable view shares this listener, which dispatches by comparing view ids.
			if (v.getId() == btn_select1.getId()) {
				try {
					// Unchecking remember-password also clears auto-login, keeping autoLoginChecked
					// from being true while rememberPassword is false.
					if (rememberPassword) {
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						rememberPassword = false;
						autoLoginChecked = false;
						preferences
								.edit()
								.putBoolean("flag1", false)
								.commit();
						preferences
								.edit()
								.putBoolean("flag2", false)
								.commit();
					} else {
						// Ticking remember-password alone leaves auto-login unticked; auto-login
						// has to be ticked separately.
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));

						rememberPassword = true;
						preferences.edit()
								.putBoolean("flag1", true)
								.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			else if (v.getId() == btn_select2.getId()) {
				try {
					if (autoLoginChecked) {
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						autoLoginChecked = false;
						preferences
								.edit()
								.putBoolean("flag2", false)
								.commit();
					} else {
						// Ticking auto-login forces remember-password on too, in both the UI and
						// the preferences.
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));

						rememberPassword = true;
						autoLoginChecked = true;
						preferences.edit()
								.putBoolean("flag1", true)
								.commit();
						preferences.edit()
								.putBoolean("flag2", true)
								.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (v.getId() == btn_login.getId()) {
				// While the agreement is required and unticked, a click only opens the agreement
				// dialog. Accepting ticks the box in memory without persisting "flag3", and the
				// user has to click login again.
				if (openService && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new IServiceCallBack() {
						@Override
						public void onFinish(String type) {
							if (type.equals("ok")) {
								serviceAgreed = true;
								service_check.setBackgroundResource(ResourceHelper
										.getIdentifier(Login.this,
												"R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				// isFastClick drops rapid repeat clicks so only one request thread starts.
				if (MLSdkUtils.isFastClick()) {
					return;
				}
				// Values are trimmed, so a whitespace-only name or password counts as empty and
				// produces a toast instead of a request.
				Login_name = edt_username.getText().toString().trim();
				Login_password = edt_psw.getText().toString().trim();
				if (Login_name == null || "".equals(Login_name)) {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							Login.this, "R.string.ml_tt_login_2")));
				} else {
					if (Login_password == null || "".equals(Login_password)) {
						SendToHandler(10, getString(ResourceHelper
								.getIdentifier(Login.this,
										"R.string.ml_tt_login_3")));
					} else {
						// doLogin returns at once; the outcome arrives later as Handler messages
						// 11, 13 or 10, then 12.
						doLogin(Login_name, Login_password);
					}
				}
			}
			
			else if (v.getId() == btn_toregist.getId()) {
				// When the SDK param "zhuanduanbao" is "true", this link opens SmsLogin. Otherwise
				// it opens AccountRegist if the cache "litmitFastRegister" is "true", else
				// GeneralRegist. In every case this screen finishes.
				boolean sms = "true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"));
				if (sms){
					btn_toregist.setText("短信登录");
					Intent itSms = new Intent(Login.this, SmsLogin.class);
					Login.this.startActivity(itSms);
					Login.this.overridePendingTransition(0, 0);
					finish();
				}else{
					Intent it;
					if ("true".equals(MLSDK.getInstance().getCache("litmitFastRegister"))) {
						it = new Intent(Login.this, AccountRegist.class);
					}else{
						it = new Intent(Login.this, GeneralRegist.class);
					}
					it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Login.this.startActivity(it);
					finish();
					Login.this.overridePendingTransition(0, 0);
				}
			}
			
			else if (v.getId() == btn_forgetmm.getId()) {
				Intent it = new Intent(Login.this, FindPassword.class);
				// Request code 1; onActivityResult ignores the request code and reacts only to
				// result code 15.
				Login.this.startActivityForResult(it, 1);
			}

			else if (v.getId() == btn_modify_pw.getId() ) {
				// 修改密码
				Intent intent = new Intent(Login.this, MotifyPassword.class);
				startActivityForResult(intent, 1);
			}

			else if (v.getId() == service_game.getId()){
				// 《服务》界面
				Intent it = new Intent(Login.this, ServiceGame.class);
				Login.this.startActivity(it);
				Login.this.overridePendingTransition(0, 0);
			}

			else if (v.getId() == btn_wx_login.getId()){
				// Same agreement gate as password login.
				if (openService && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new IServiceCallBack() {
						@Override
						public void onFinish(String type) {
							if (type.equals("ok")) {
								serviceAgreed = true;
								service_check.setBackgroundResource(ResourceHelper
										.getIdentifier(Login.this,
												"R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				Log.d(TAG, "微信登录选择");
				// If WeChat is installed, the app-based SendAuth flow is used; otherwise the
				// QR-code flow starts through ConnectWechat.
				if(APP_ID != null) {
					if (!api.isWXAppInstalled()) {
						Log.d(TAG, "微信登录扫码");
						ConnectWechat();
					} else {
						Log.d(TAG, "拉起微信登录授权");
						toWXLogin();
					}
				}else {
					Toast.makeText(Login.this, "请检查微信appid是否正确", Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == btn_fw.getId()){
				// 《服务协议》
				Intent it = new Intent(Login.this, ServiceGame.class);
				it.putExtra("from","service");
				Login.this.startActivity(it);
				Login.this.overridePendingTransition(0, 0);
			}
			else if (v.getId() == btn_pra.getId()){
				// 隐私政策
				Intent it = new Intent(Login.this, ServiceGame.class);
				it.putExtra("from","privacy");
				Login.this.startActivity(it);
				Login.this.overridePendingTransition(0, 0);
			}
			else if (v.getId() == service_check.getId()){
				// 《服务协议》选择勾选框
				try {
					if (serviceAgreed) {
						service_check.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						serviceAgreed = false;
						preferences
								.edit()
								.putBoolean("flag3", false)
								.commit();
					} else {
						service_check.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));

						serviceAgreed = true;
						preferences.edit()
								.putBoolean("flag3", true)
								.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if ((btn_dy_login != null) && v.getId() == btn_dy_login.getId()) {
				Log.d("DouYinLogin", "login start...");
				if (openService && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new IServiceCallBack() {
						@Override
						public void onFinish(String type) {
							if (type.equals("ok")) {
								serviceAgreed = true;
								service_check.setBackgroundResource(ResourceHelper
										.getIdentifier(Login.this,
												"R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				DouYinLogin.login(Login.this);
			}

		}
	};

	// 注册页面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据返回的结果码来区别
		if (resultCode == 15) {
			Bundle b = data.getExtras();
			String resultSuccess = b.getString("regSucc");
			edt_username.setText(b.getString("username"));
			edt_psw.setText(b.getString("password"));
			LoginFinish(resultSuccess);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this,
					"R.string.ml_tt_login_4")));
		}
	}

	/**
	 * Set true in initLocalData and cleared by the auto-login cancel button. The delayed runnable
	 * and the autoLogin thread both check it, so a cancel during the wait stops the request.
	 */
	boolean bAutoLogin;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here prevents a dialog from outliving its activity window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so it cannot close the login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 绑定事件
	private void BindEvent() {
		btn_select1.setOnClickListener(clickListener);
		btn_select2.setOnClickListener(clickListener);
		btn_login.setOnClickListener(clickListener);
		btn_toregist.setOnClickListener(clickListener);
		btn_forgetmm.setOnClickListener(clickListener);
		btn_modify_pw.setOnClickListener(clickListener);
		service_game.setOnClickListener(clickListener);
		btn_wx_login.setOnClickListener(clickListener);
		if(btn_dy_login != null)
			btn_dy_login.setOnClickListener(clickListener);
		btn_fw.setOnClickListener(clickListener);
		btn_pra.setOnClickListener(clickListener);
		service_check.setOnClickListener(clickListener);

		// These touch handlers only swap backgrounds and return false, so click handling still
		// runs afterwards.
		btn_modify_pw.setOnTouchListener(touchListener);
		btn_toregist.setOnTouchListener(touchListener);
		btn_login.setOnTouchListener(touchListener);

	}

	private void initLoginView() {
		// EditText
		edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.edt_general_name"));
		edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.edt_psw"));
		// Button
		btn_select1 = (Button) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.btn_select1"));
		btn_select2 = (Button) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.btn_select2"));
		// Both boxes start drawn as checked; initLocalData redraws them from the saved flags.
		btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(
				Login.this, "R.drawable.ml_tt_check_2"));// 选中状态
		btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(
				Login.this, "R.drawable.ml_tt_check_2"));// 选中状态
		btn_login = (Button) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.btn_login"));// 登录
		btn_toregist = (TextView) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.btn_toregist"));// 去注册（创建新帐号）
		btn_forgetmm = (Button) findViewById(ResourceHelper.getIdentifier(
				Login.this, "R.id.btn_forgetmm"));// 忘记密码
		btn_modify_pw = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_modify_pw"));
		service_game = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_user_service"));

		btn_wx_login = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_wx_login"));
		btn_dy_login = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_dy_login"));

		//隐私协议、用户协议
		serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_layout_service"));
		service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));

		btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
		btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));
	}

	private void initLocalData() {
		// A private preferences file that holds the checkbox flags, the AES-encoded credentials,
		// "showServiceView" and "loginType".
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		// rememberPassword and autoLoginChecked both default to true on first run. The click
		// handlers keep autoLoginChecked true only while rememberPassword is true.
		rememberPassword = preferences.getBoolean("flag1", true);
		autoLoginChecked = preferences.getBoolean("flag2", true);
		// serviceAgreed starts unchecked on every launch, regardless of the "flag3" value the checkbox
		// writes.
		serviceAgreed = false;
		// Defaults to true when "showServiceView" has never been written; nothing in this class
		// writes it.
		openService = preferences.getBoolean("showServiceView", true);
		boolean sms = "true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"));
		if (sms) btn_toregist.setText("短信登录");
		service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, serviceAgreed ? "R.drawable.ml_tt_check_2" : "R.drawable.ml_tt_check_1"));
		// A decrypt failure yields an empty string, which later makes auto-login return early.
		Login_name = dec(preferences.getString("username", "").trim());
		Login_password = dec(preferences.getString("password", "").trim());
		edt_username.setText(Login_name);
		bAutoLogin = true;
		// 记住密码
		if (rememberPassword) {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(
					Login.this, "R.drawable.ml_tt_check_2"));// 选中状态
			edt_psw.setText(Login_password);
			// 自动登录
			if (autoLoginChecked) {
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(
						Login.this, "R.drawable.ml_tt_check_2"));// 选中状态
				// Auto-login proceeds only when both the stored name and the stored password are
				// non-empty.
				if (Login_name == null || "".equals(Login_name)) {
					return;
				}
				if (Login_password == null || "".equals(Login_password)) {
					return;
				}
				loadingDialog = LoadingDialog.createLoadingDialog(
						this,
						getString(ResourceHelper.getIdentifier(Login.this,
								"R.string.ml_tt_login_5")),
						getString(ResourceHelper.getIdentifier(Login.this,
								"R.string.ml_tt_login_6")),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling also persists "flag2" = false, so auto-login stays off
								// on later launches.
								bAutoLogin = false;
								preferences
										.edit()
										.putBoolean("flag2",
												false).commit();
								btn_select2
										.setBackgroundResource(ResourceHelper
												.getIdentifier(Login.this,
														"R.drawable.ml_tt_check_1"));// 未选中状态
								if (loadingDialog != null
										&& loadingDialog.isShowing())
									loadingDialog.dismiss();
							}
						});
				// serviceAgreed is set false just above, so the method stops here. The loading
				// dialog is built but not shown, and autoLogin is not scheduled.
				if (!serviceAgreed) {
					return;
				}
				loadingDialog.show();
				// The 1500 ms delay gives the user time to press cancel. After it, the dialog is
				// dismissed and autoLogin runs only if bAutoLogin is still true.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (bAutoLogin) {
							autoLogin();
						}
					}
				}, 1500);

			}else {
				btn_select2.setBackgroundResource(ResourceHelper
						.getIdentifier(Login.this,
								"R.drawable.ml_tt_check_1"));
			}
		}else {
			btn_select1.setBackgroundResource(ResourceHelper
					.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_1"));
			btn_select2.setBackgroundResource(ResourceHelper
					.getIdentifier(Login.this,
							"R.drawable.ml_tt_check_1"));
		}
	}

	/**
	 * Sends the same request as doLogin, but with the saved Login_name and Login_password, and
	 * rechecks bAutoLogin on the worker thread.
	 */
	final void autoLogin() {

		new Thread() {
			@Override
			public void run() {
				if (bAutoLogin) {
					// 提交数据
					Map map = new HashMap();
					map.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
					map.put("userName", Login_name);
					// The password is RSA-encrypted with the SDK's public key over its UTF-8 bytes
					// before it goes into the form.
					map.put("password", RSAUtils.encrypt(Login_password,MLSDK.getInstance().getPublicKey(),"utf-8"));

					Map headerParams = MLHttpUtils.getHeaderParams();
					// The signature covers the finished form map and the headers with the app key,
					// so it must be computed after every field is added.
					headerParams.put("X-App-Sign", MLHttpUtils.Sign(map, headerParams, MLSDK.getInstance().getAppKey()));

					// 向服务器提交请求
					SendToHandler(
							11,
							getString(ResourceHelper.getIdentifier(
									Login.this, "R.string.ml_tt_login_1")));
					// Message 11 shows the loading dialog before this blocking POST. On true,
					// HttpProxy.getResult holds the body and message 13 hands it to LoginFinish.
					// On false, the callback gets onFailure(-1) and a toast is shown.
					if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+ "/Login", map, headerParams)) {
						SendToHandler(13, HttpProxy.getResult());
					} else {
						MelreDor.getInstance();
						if(MelreDor.getLoginCallback() != null){
							MelreDor.getInstance();
							MelreDor.getLoginCallback().onFailure(-1);
						}
						SendToHandler(
								10,
								getString(ResourceHelper.getIdentifier(
										Login.this, "R.string.ml_tt_login_7")));
					}
					// Message 12 always follows, and the Handler handles messages in order, so the
					// dialog is dismissed after either outcome.
					SendToHandler(12, null);
				}
			}
		}.start();
	}

	// 登录方法(用户名、密码)
	final void doLogin(final String username, final String password) {

		// Takes the credentials as parameters rather than from fields; the request and message
		// sequence match autoLogin.
		new Thread() {
			@Override
			public void run() {
				// 提交数据
				Map map = new HashMap();
				map.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				map.put("userName", username);
				map.put("password", RSAUtils.encrypt(password,MLSDK.getInstance().getPublicKey(),"utf-8"));

				Map headerParams = MLHttpUtils.getHeaderParams();
				headerParams.put("X-App-Sign", MLHttpUtils.Sign(map, headerParams, MLSDK.getInstance().getAppKey()));

				// 向服务器提交请求
				SendToHandler(
						11,
						getString(ResourceHelper.getIdentifier(
								Login.this, "R.string.ml_tt_login_1")));

				//登录成功
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+ "/Login", map, headerParams)) {
					SendToHandler(13, HttpProxy.getResult());
				} else {
					// Network or HTTP failure reports -1 to the login callback, which is separate
					// from a server-side result code.
					MelreDor.getInstance();
					if(MelreDor.getLoginCallback() != null){
						MelreDor.getInstance();
						MelreDor.getLoginCallback().onFailure(-1);
					}
					SendToHandler(
							10,
							getString(ResourceHelper.getIdentifier(
									Login.this, "R.string.ml_tt_login_7")));
				}

				SendToHandler(12, null);
			}
		}.start();
	}
	public static final String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";
	/**
	 * Expects JSON with an int "result". Example: {"result":200,"data":{"refreshToken":"t"}} calls
	 * onSuccess with data, caches "t" as "MLRefreshToken", saves the credentials and finishes.
	 * Example: {"result":401,"msg":"m"} calls onFailure(401) and toasts "m". Parse errors are only
	 * printed.
	 */
	final void LoginFinish(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			int resultCode = obj.getInt("result");
			if (resultCode == 200) {
				if(MelreDor.getLoginCallback() != null){
					MelreDor.getLoginCallback().onSuccess(obj.getJSONObject("data"));
					// The refresh token is cached only when a login callback is registered.
					String refreshToken = obj.getJSONObject("data").optString("refreshToken");

					Log.d("MLSDK","MLRefreshToken2222:"+!StringUtils.isNullorEmpty(refreshToken));
					if(!StringUtils.isNullorEmpty(refreshToken)){
						MLSDK.getInstance().setCache("MLRefreshToken", refreshToken);
					}
				}

				// 保存用户和密码
				if (rememberPassword) {
					// The credentials come from the text fields, not the request arguments, and
					// each is AES-encoded. With remember off, only the password is cleared and the
					// stored username stays.
					String name = edt_username.getText().toString().trim();
					String psw = edt_psw.getText().toString().trim();
					preferences.edit().putString("username", aes(name)).commit();
					preferences.edit().putString("password", aes(psw)).commit();
				}else{
					preferences.edit().putString("password", "").commit();
				}

				//关闭页面
				finish();
			}else {
				MelreDor.getInstance();
				if(MelreDor.getLoginCallback() != null){
					MelreDor.getInstance();
					MelreDor.getLoginCallback().onFailure(resultCode);
				}
				// A reply without "msg" throws here and is caught below, so no toast appears.
				SendToHandler(10, obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * obj is null for code 12; the Handler's handling of code 12 never reads msg.obj.
	 */
	final void SendToHandler(int what, String obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Acts only when the launching Intent has a "regSucc" extra, and mirrors the result-15 path of
	 * onActivityResult.
	 */
	private void fromRegdata(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.getStringExtra("regSucc") != null) {
			String regResult = intent.getStringExtra("regSucc");
			edt_username.setText(intent.getStringExtra("username"));
			edt_psw.setText(intent.getStringExtra("password"));
			LoginFinish(regResult);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_login_4")));
		}
	}

	/**
	 * Drives the QR flow. When a code image arrives, it is decoded into IvWeChat and the overlay
	 * is shown. On success, the auth code is forwarded, the overlay is removed and the screen
	 * closes.
	 */
	OAuthListener mOAuthListener = new OAuthListener() {
		@Override
		public void onAuthGotQrcode(String qrcodeUrl, byte[] imageData) {
			Log.e(TAG, "onAuthGotQrcode: " );
			if (loginLayout != null) {
				loginLayout.setVisibility(View.INVISIBLE);
			}
			IvWeChat.setImageBitmap(null);
			Bitmap img = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, new BitmapFactory.Options());
			IvWeChat.setImageBitmap(img);
			wxLinearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onQrcodeScanned() {
			Log.e(TAG, "onQrcodeScanned: " );
		}

		@Override
		public void onAuthFinish(OAuthErrCode errCode, final String authCode) {
			Log.e(TAG, "onAuthFinish111: "+errCode.getCode() );
			// On success, a thread passes
			// {"solnomex":"wechat","loginType":"weixin","code":authCode} to the login callback and
			// stores "loginType" as "weixin". Timeout, cancel and network errors show tips; any
			// other code is only logged.
			if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(MelreDor.getLoginCallback() != null){
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("solnomex", "wechat");
								jsonObject.put("loginType", "weixin");
								jsonObject.put("code",authCode);
								MelreDor.getLoginCallback().onSuccess(jsonObject);

								preferences.edit().putString("loginType", "weixin").commit();

							}

							Login.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (wxLinearLayout != null) {
										//移除扫码视图
										IvWeChat.setImageBitmap(null);
										wxLinearLayout.setVisibility(View.GONE);
									}
									if (act != null && !act.isFinishing()) {
										act.finish();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else if(errCode == OAuthErrCode.WechatAuth_Err_Timeout){
				Login.this.showTip("二维码已过期，请点击刷新二维码");
			}else if(errCode == OAuthErrCode.WechatAuth_Err_Cancel){
				Login.this.showTip("没有授权返回在刷新一下二维码");
			} else if(errCode == OAuthErrCode.WechatAuth_Err_NetworkErr){
				Login.this.showTip("网络错误");
			}
			// The listener is detached after every outcome, so a fresh ConnectWechat call attaches
			// it again.
			oauth.removeListener(mOAuthListener);
		}
	};

	/**
	 * Replaced by wxInit on every ConnectWechat call.
	 */
	IDiffDevOAuth oauth;
	/**
	 * wxInit runs first so oauth exists before the worker thread uses it. The thread posts an
	 * empty signed body to mainURL + "/v2/api/" + channel + "/wechat?service=qr" (channel 7 gives
	 * ".../v2/api/7/wechat?service=qr"). Errors are only printed, and no QR is shown.
	 */
	final void ConnectWechat() {
		wxInit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = MLSDK.getInstance().getMainURL() + "/v2/api/" + MLSDK.getInstance().getCurrChannel() + "/wechat?service=qr";

					Map headerParams = MLHttpUtils.getHeaderParams();
					Map bodyParams = new HashMap();
					headerParams.put("X-App-Sign", MLHttpUtils.Sign(bodyParams, headerParams, MLSDK.getInstance().getAppKey()));

					String result = MLHttpUtils.sendPost(url, bodyParams, headerParams);
					Log.d(TAG,"服务器返回: "+result);
					JSONObject jsonObject = new JSONObject(result);
					//获取data
					JSONObject data =  jsonObject.getJSONObject("data");
					// The reply's "data" must hold "noncestr", "timestamp" and "sig"; a missing
					// key throws and is caught below.
					noncestr = data.getString("noncestr");
					timeStamp = data.getString("timestamp");
					sha = data.getString("sig");

					Log.d(TAG, "二维码验证方式"+sha);
					// Returns at once; the QR image and the final result come back through
					// mOAuthListener.
					oauth.auth(APP_ID, "snsapi_userinfo", noncestr, timeStamp, sha, mOAuthListener);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 初始化 IDiffDevOAuth 实例及扫码视图
	 */
	private void wxInit() {
		//获取 IDiffDevOAuth 实例
		oauth = DiffDevOAuthFactory.getDiffDevOAuth();

		// The overlay is inflated only once; later calls just refresh oauth and reuse the existing
		// views.
		if (wxLinearLayout != null) {
			return;
		}
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wxLinearLayout = (LinearLayout) layoutInflater.inflate(ResourceHelper.getIdentifier(this, "R.layout.wx_code_layout"), null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wxLinearLayout.setLayoutParams(p);
		// Hidden until onAuthGotQrcode delivers an image, then shown full-screen above the decor
		// view's content.
		wxLinearLayout.setVisibility(View.GONE);
		Button wxClose = (Button) wxLinearLayout.findViewById(ResourceHelper.getIdentifier(this, "R.id.wxcode_close"));
		IvWeChat = (ImageView) wxLinearLayout.findViewById(ResourceHelper.getIdentifier(this, "R.id.wxcode_image"));
		wxClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//移除扫码视图
				IvWeChat.setImageBitmap(null);
				// The auth is stopped and the listener detached before hiding, so no late callback
				// can show the overlay again.
				oauth.stopAuth();
				oauth.removeListener(mOAuthListener);
				wxLinearLayout.setVisibility(View.GONE);
				if(loginLayout !=null){
					loginLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		// Tapping the QR image stops any running auth, ignores errors from that, and starts a new
		// ConnectWechat round.
		IvWeChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					oauth.stopAuth();
					oauth.removeListener(mOAuthListener);
				} catch (Exception e) {
				}
				ConnectWechat();
			}
		});
		((ViewGroup) getWindow().getDecorView()).addView(wxLinearLayout);
	}


	/**
	 * Each call builds a new AESEncode; any exception is printed and yields an empty string.
	 */
	private String dec(String content) {
		AESEncode aes = new AESEncode();
		try {
			return aes.decrypt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * On failure the empty string is what gets stored in preferences.
	 */
	private String aes(String content) {
		AESEncode aes = new AESEncode();
		try {
			return aes.encrypt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Falls back to the unencoded input when the charset name is not supported.
	 */
	private String urlEncode(String values, String charSet) {
		try {
			return URLEncoder.encode(values, charSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return values;
		}
	}
	/**
	 * The login button swaps backgrounds on DOWN and UP; the other two also restore on CANCEL.
	 * Returning false lets the click still fire.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == btn_login.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							Login.this, "R.drawable.ml_tt_reg_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 放开
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							Login.this, "R.drawable.ml_tt_reg_1"));
				}
			} else if (v.getId() == btn_modify_pw.getId()
					|| v.getId() == btn_toregist.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							Login.this, "R.drawable.ml_tt_reg_change_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {// 放开
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							Login.this, "R.drawable.ml_tt_reg_change_1"));
				}
			}
			return false;
		}
	};

	String TAG = "MLSDK_LOGIN";
	/**
	 * Static, so it is shared across instances and reassigned on each onCreate.
	 */
	static String APP_ID;
	IWXAPI api;

	//抖音
	private static String douyin_ClientKey;

	ImageView IvWeChat;
	LinearLayout wxLinearLayout;
	/**
	 * These three hold the last signature values from the QR request and are written on its worker
	 * thread.
	 */
	String noncestr;
	String timeStamp;
	String sha;

	/**
	 * Posts to the UI thread so it can be called from OAuth callbacks on any thread.
	 */
	final void showTip(final String tip) {
		Login.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Login.this, tip, Toast.LENGTH_LONG).show();
			}
		});
	}

	private LinearLayout serviceLinearLayout;
	//服务协议
	Button service_game;
	Button service_check;
	/**
	 * Reset to false by initLocalData on every launch.
	 */
	boolean serviceAgreed = false;
	/**
	 * True while the agreement checkbox gates the login buttons.
	 */
	boolean openService;

	/**
	 * Needs api, which onCreate creates only when "weixin_AppId" is non-empty. It sends a SendAuth
	 * request with scope "snsapi_userinfo" and state "wechat_sdk" to the installed WeChat app.
	 */
	public void toWXLogin() {
		Log.d(TAG, "拉起微信登录授权....");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		api.sendReq(req);
	}

	static{
		 // Loads the native "MLFunc" library when the class is first loaded; failure throws
		 // UnsatisfiedLinkError during class initialization.
		 System.loadLibrary("MLFunc");
	}
}
