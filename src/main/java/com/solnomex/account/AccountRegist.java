/*
 * Drives the account-registration screen: the user enters a name, a password and a verification
 * code, requests the code from the login server, and then submits the registration. Network calls
 * run on short-lived threads that post numbered messages to the activity's Handler, which shows
 * toasts (10), opens and closes a loading dialog (11, 12), refreshes the code button's countdown
 * (14) and parses register and code replies (15, 16). The countdown lives in the shared leftTimes
 * and bGeting fields. onDestroy saves its end time to preferences and onCreate resumes it.
 * Registration may first require agreeing to the service terms.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.callback.IServiceCallBack;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountRegist extends MLBaseActivity {
    Button goGeneralRegistBtn;
    Button mAccountRegistBtn;
    Button mGetVcodeBtn;
    Button mBackBtn;
    private Button service_game;
    TextView btn_fw;
    TextView btn_pra;
    Button service_check;

    private LinearLayout layoutRes;
    private EditText edt_account_name;
    private EditText edt_account_pw;
    private EditText edt_account_vcode;
    private LinearLayout serviceLinearLayout;
    private SharedPreferences preferences;

    // true是游戏运营协议已勾选
    boolean serviceAgreed;

    // 游戏运营协议是否开启
    boolean openService;

    /**
     * Seconds left on the verification-code countdown. It is written by the countdown thread and
     * by request threads, so it is volatile. Setting it to 1 makes a running countdown end on its
     * next tick.
     */
    volatile int leftTimes;
    /**
     * True while a countdown thread is running. It blocks a second code request and a second
     * countdown, and it is cleared only when the button is shown with zero seconds left.
     */
    boolean bGeting;

    /**
     * Set to 2 by a successful register post. registerFinish passes the typed name and password on
     * to Login only for this value.
     */
    int registerType;

    Activity act;
    /**
     * The loading dialog currently open, if any. Message 11 replaces it and message 12 closes it.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime. If the lookup fails, the error is only
        // logged and setup carries on.
        try {
            this.setContentView(ResourceHelper.getIdentifier(this,
                    "R.layout.ml_tt_reg_account"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.act = this;
        preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
        InitCtrls();
        BindEvent();

        // 剩余时间
        long vCodeLeftTime = preferences.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
        // The stored value is an absolute end time in milliseconds, so subtracting the current
        // time gives what remains. For example, an end time 42,500 ms ahead resumes the countdown
        // at 42 seconds. A past end time or the stored 0 leaves the button idle.
        if (vCodeLeftTime > 0) {
            setVcodeBtnState((int) vCodeLeftTime / 1000);
        }

        serviceAgreed = false;
        // Defaults to true when the preference is absent, so the terms prompt is on unless a false
        // value has been stored.
        openService = preferences.getBoolean("showServiceView", true);
        if (serviceAgreed) {
            service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
        } else {
            service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the countdown as a wall-clock end time rather than as seconds left, so time spent
        // away from this screen still counts down. For example, 30 seconds left when saved at time
        // T reads back as T plus 30,000 ms. When no countdown runs, 0 is stored so onCreate
        // resumes nothing.
        if (bGeting) {
            preferences.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + leftTimes * 1000).commit();
        } else {
            preferences.edit().putLong("vCodeLeftTime", 0).commit();
        }
    }

    /**
     * Binds the view fields by resource names resolved at runtime through ResourceHelper. It must
     * run after setContentView and before BindEvent, which uses every button found here.
     */
    private void InitCtrls() {
        layoutRes = (LinearLayout) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.layout_account_reg"));
        goGeneralRegistBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(
                this, "R.id.btn_togeneral_reg"));
        mAccountRegistBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.btn_account_reg"));
        mGetVcodeBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.btn_getVcode"));
        edt_account_name = (EditText) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.edt_account_name"));
        edt_account_pw = (EditText) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.edt_account_pw"));
        edt_account_vcode = (EditText) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.edt_account_vcode"));
        mBackBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.btn_regbackto_login"));
        service_game = (Button) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.btn_user_service"));
        serviceLinearLayout = (LinearLayout) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_account_layout_service"));
        // 是否已接受服务条款

        service_check = (Button) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_account_btn_sel_service"));
        // 协议
        btn_fw = (TextView) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_account_btn_sel_service_fw"));
        btn_pra = (TextView) this.findViewById(ResourceHelper.getIdentifier(this,
                "R.id.ml_account_btn_sel_service_pra"));
    }

    /**
     * One click listener serves all eight clickable views and branches on the view id. Only three
     * of the buttons also get the pressed-tint touch listener.
     */
    private void BindEvent() {
        goGeneralRegistBtn.setOnClickListener(clickListener);
        mAccountRegistBtn.setOnClickListener(clickListener);
        mGetVcodeBtn.setOnClickListener(clickListener);
        mBackBtn.setOnClickListener(clickListener);
        service_game.setOnClickListener(clickListener);
        btn_fw.setOnClickListener(clickListener);
        btn_pra.setOnClickListener(clickListener);
        service_check.setOnClickListener(clickListener);

        goGeneralRegistBtn.setOnTouchListener(touchListener);
        mAccountRegistBtn.setOnTouchListener(touchListener);
        mBackBtn.setOnTouchListener(touchListener);
    }

    /**
     * Compares the clicked view's id against each bound view in turn. A view with no matching
     * branch, such as service_game, does nothing when clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == goGeneralRegistBtn.getId()) {
                // The SDK cache holds this flag as a string, so only the exact text "true" blocks
                // the switch to the other registration screen.
                if ("true".equals(MLSDK.getInstance().getCache("litmitFastRegister"))) {
                    Toast.makeText(AccountRegist.this, "快速注册已暂停使用，请选择使用安全注册", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AccountRegist.this, GeneralRegist.class);
                    AccountRegist.this.startActivity(intent);
                    AccountRegist.this.finish();
                    overridePendingTransition(0, 0);
                }
            } else if (v.getId() == mAccountRegistBtn.getId()) {

                // When the terms prompt is on and the box is unticked, the click only opens the
                // terms dialog and returns. Agreeing ticks the box, and the user must press
                // register again to submit.
                if (openService && !serviceAgreed) {

                    MLSdkUtils.serviceDialog(AccountRegist.this, new IServiceCallBack() {

                        @Override
                        public void onFinish(String type) {
                            if (type.equals("ok")) {
                                serviceAgreed = true;
                                service_check
                                        .setBackgroundResource(ResourceHelper
                                                .getIdentifier(AccountRegist.this,
                                                        "R.drawable.ml_tt_check_2"));
                            }

                        }
                    });
                    return;
                }
                if (MLSdkUtils.isFastClick()) {
                    return;
                }
                accountRegister();
            } else if (v.getId() == mGetVcodeBtn.getId()) {
                if (MLSdkUtils.isFastClick()) {
                    return;
                }
                getVcode();
            } else if (v.getId() == mBackBtn.getId()) {
                Intent intent = new Intent(AccountRegist.this, Login.class);
                AccountRegist.this.startActivity(intent);
                AccountRegist.this.finish();
                overridePendingTransition(0, 0);
            } else if (v.getId() == btn_fw.getId()) {
                Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
                intent.putExtra("from", "service");
                AccountRegist.this.startActivity(intent);
                overridePendingTransition(0, 0);

            } else if (v.getId() == btn_pra.getId()) {
                Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
                intent.putExtra("from", "privacy");
                AccountRegist.this.startActivity(intent);
                overridePendingTransition(0, 0);
            } else if (v.getId() == service_check.getId()) {
                try {
                    // Toggles the agreement flag and swaps the check image to match. check_2 is
                    // the ticked image, the same one set when the dialog is accepted.
                    if (serviceAgreed) {
                        service_check
                                .setBackgroundResource(ResourceHelper.getIdentifier(
                                        AccountRegist.this, "R.drawable.ml_tt_check_1"));
                        serviceAgreed = false;
                    } else {
                        service_check
                                .setBackgroundResource(ResourceHelper.getIdentifier(
                                        AccountRegist.this, "R.drawable.ml_tt_check_2"));
                        serviceAgreed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * While a button is held, this tints a mutated copy of its background so that other views
     * sharing the drawable keep their look. The tint is cleared on release. Returning false leaves
     * the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    if (v instanceof Button) {
                        Button p = (Button) v;
                        try {
                            Drawable dr = p.getBackground().mutate();
                            dr.setColorFilter(getResources().getColor(
                                    ResourceHelper.getIdentifier(AccountRegist.this,
                                            "R.color.ml_tt_action_ontouch")),
                                    PorterDuff.Mode.SRC_ATOP);
                            p.setBackgroundDrawable(dr);

                        } catch (Exception e) {
                        }

                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (v instanceof Button) {
                        Button p = (Button) v;
                        p.getBackground().clearColorFilter();
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Lets worker threads reach the UI by posting to the Handler. The what value selects the
     * action, and msg carries the text or JSON reply.
     */
    final void SendToHandler(int what, String msg) {
        Message m = new Message();
        m.what = what;
        m.obj = msg;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Called for each countdown tick (message 14). A positive value shows the remaining seconds
     * through a format string on the active background. Zero or less restores the idle label and
     * clears bGeting, which is what allows a new code to be requested.
     */
    final void ShowBtnState(int leftTimes) {
        if (leftTimes > 0) {
            mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this,
                    "R.drawable.ml_tt_yzm_2"));
            mGetVcodeBtn.setTextColor(Color.WHITE);
            mGetVcodeBtn.setText(String.format(
                    getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")),
                    leftTimes));
        } else {
            mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this,
                    "R.drawable.ml_tt_yzm_1"));
            mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this,
                    "R.string.ml_tt_get_vercode")));
            bGeting = false;
        }
    }

    /**
     * Validates the three fields on the calling thread, then sends the registration from a new
     * thread. The password is RSA-encrypted with the SDK's public key, and the parameters and
     * headers are signed with the app key into X-App-Sign. The server reply goes to registerFinish
     * via message 15, while a failed post shows a toast instead. Message 12 is sent last on both
     * outcomes, so the loading dialog opened by message 11 closes.
     */
    final void accountRegister() {

        // 检验数据
        final String accountName = edt_account_name.getText().toString().trim();
        final String password = edt_account_pw.getText().toString().trim();
        final String vcode = edt_account_vcode.getText().toString().trim();

        // Fields are checked in the order name, password, code, and only the first empty one is
        // reported. Because the input is trimmed, whitespace-only input counts as empty.
        if (accountName == null || "".equals(accountName)) {
            SendToHandler(10,
                    getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
            return;
        }
        if (password == null || "".equals(password)) {
            SendToHandler(10,
                    getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
            return;
        }
        if (vcode == null || "".equals(vcode)) {
            SendToHandler(10,
                    getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
            return;
        }

        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                params.put("userName", accountName);
                params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));

                params.put("vcode", vcode);
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                // The signature is taken over the finished params and headers, so it is computed
                // only after every parameter is in place and is then attached as a header of its
                // own.
                String sign = MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey());
                headers.put("X-App-Sign", sign);
                // send
                SendToHandler(
                        11,
                        getString(ResourceHelper.getIdentifier(AccountRegist.this,
                                "R.string.ml_tt_login_9")));
                // A blocking post. On success the reply body is read back from HttpProxy.getResult
                // rather than returned by the call.
                boolean postResult = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Register",
                        params, headers);
                if (postResult) {
                    // Set before message 15 is posted, so registerFinish, which runs later on the
                    // handler, sees the value.
                    registerType = 2;
                    SendToHandler(15, HttpProxy.getResult());
                } else {
                    SendToHandler(
                            10,
                            getString(ResourceHelper.getIdentifier(AccountRegist.this,
                                    "R.string.ml_tt_login_10")));
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    // 获取验证码
    final void getVcode() {
        // Allows only one code request per countdown: while bGeting is true, further requests are
        // ignored.
        if (bGeting) {
            return;
        }
        // 检验数据
        final String accountName = edt_account_name.getText().toString().trim();
        if (accountName == null || "".equals(accountName)) {
            SendToHandler(10,
                    getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
            return;
        }
        // 显示剩余时间
        setVcodeBtnState(60);
        // The countdown starts before the request, so the button locks at once. The request thread
        // then shows the loading dialog, posts, and routes the reply to getVcodeFinish via message
        // 16. On a failed post leftTimes becomes 1, so the countdown's next tick reaches 0 and the
        // button unlocks within about a second.
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                params.put("sendTo", accountName);
                params.put("sysType", "Register");
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                String sign = MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey());
                headers.put("X-App-Sign", sign);
                // send
                SendToHandler(
                        11,
                        getString(ResourceHelper.getIdentifier(AccountRegist.this,
                                "R.string.ml_tt_login_13")));
                boolean postResult = HttpProxy.sendPost(
                        HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers);
                if (postResult) {
                    SendToHandler(16, HttpProxy.getResult());
                } else {
                    SendToHandler(
                            10,
                            getString(ResourceHelper.getIdentifier(AccountRegist.this,
                                    "R.string.ml_tt_login_10")));
                    leftTimes = 1;
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    /**
     * Parses the code reply. Any result other than 200 cuts the countdown to its last second so
     * the user can retry, and the server's msg is shown as a toast in every parsed case. Malformed
     * JSON is only logged and leaves the countdown running.
     */
    final void getVcodeFinish(String jsonResult) {
        try {
            JSONObject response = new JSONObject(jsonResult);
            int result = response.getInt("result");
            if (result != 200) {
                leftTimes = 1;
            }
            SendToHandler(10, response.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On result 200, opens Login with the raw reply under regSucc plus the typed name and
     * password, then closes this screen. Any other result shows the server's msg. A missing field
     * or bad JSON is only logged.
     */
    final void registerFinish(String jsonResult) {
        try {
            JSONObject response = new JSONObject(jsonResult);
            int result = response.getInt("result");
            if (result == 200) {
                String registeredName = "";
                String registeredPass = "";
                // The name and password are read again from the fields here on the handler, not
                // taken from the thread that sent them.
                if (registerType == 2) {
                    registeredName = edt_account_name.getText().toString().trim();
                    registeredPass = edt_account_pw.getText().toString().trim();
                }
                Intent intent = new Intent(AccountRegist.this, Login.class);
                intent.putExtra("regSucc", jsonResult);
                intent.putExtra("username", registeredName);
                intent.putExtra("password", registeredPass);
                AccountRegist.this.startActivity(intent);
                AccountRegist.this.finish();
            } else {
                SendToHandler(10, response.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that ticks once a second from leftSeconds down to 0, posting each new value
     * as message 14. For example, with 60 it posts 59 at once and reaches 0 after about 59 more
     * seconds. A call is ignored while a countdown is already running.
     */
    private void setVcodeBtnState(final int leftSeconds /* second */) {
        if (bGeting) {
            return;
        }
        new Thread() {
            public void run() {
                leftTimes = leftSeconds;
                bGeting = true;
                // Each pass decrements before posting and sleeps afterwards, so an outside write
                // of 1 to leftTimes ends the loop on the next pass, which posts 0.
                while (leftTimes > 0) {
                    leftTimes--;
                    SendToHandler(14, Integer.toString(leftTimes));
                    SystemClock.sleep(1000);
                }
            }
        }.start();
    }

    /**
     * Created with the activity, so its messages are handled on the main thread. The worker
     * threads reach the views only through this handler.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(AccountRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 11:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Shows a new dialog only while the activity is not finishing, so no dialog is
                    // opened on a closing screen.
                    if (act != null && !act.isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(AccountRegist.this, msg.obj.toString(), null, null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 14:
                    // The tick value arrives as a string and is parsed back to an int for
                    // ShowBtnState.
                    ShowBtnState(Integer.parseInt(msg.obj.toString()));
                    break;
                case 15: {
                    Log.d("Regist", msg.obj.toString());
                    registerFinish(msg.obj.toString());
                    break;
                }
                case 16: {
                    Log.d("Regist", msg.obj.toString());
                    getVcodeFinish(msg.obj.toString());
                    break;
                }
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so back never closes this screen. The on-screen back button leads
        // to Login instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
