package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Fast registration by name and password (no code), through the same /Register call as
 * AccountRegist; success goes to Login with regSucc, which logs in.
 */
public class GeneralRegist extends MLBaseActivity {
    Button mRegistBtn;
    Button mToAccountRegistBtn;
    Button mBackBtn;
    Button service_check;
    TextView btn_fw;
    TextView btn_pra;
    private EditText edt_general_name;
    private EditText edt_general_pw;
    private SharedPreferences preferences;

    boolean flag3;
    boolean openService;

    Activity act;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_general"));
        act = this;
        preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
        edt_general_name = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
        edt_general_pw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_pw"));
        mRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_general_reg"));
        mToAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_tosave_reg"));
        mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regtoback_login"));
        service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service"));
        btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_fw"));
        btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_pra"));

        mRegistBtn.setOnClickListener(clickListener);
        mToAccountRegistBtn.setOnClickListener(clickListener);
        mBackBtn.setOnClickListener(clickListener);
        service_check.setOnClickListener(clickListener);
        btn_fw.setOnClickListener(clickListener);
        btn_pra.setOnClickListener(clickListener);

        flag3 = false;
        openService = preferences.getBoolean("showServiceView", true);
        setServiceCheck(false);
    }

    private void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
        overridePendingTransition(0, 0);
    }

    private void setServiceCheck(boolean checked) {
        flag3 = checked;
        service_check.setBackgroundResource(ResourceHelper.getIdentifier(this,
                checked ? "R.drawable.ml_tt_check_2" : "R.drawable.ml_tt_check_1"));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mRegistBtn.getId()) {
                // As in AccountRegist: agreeing only ticks the box, the user taps again.
                if (openService && !flag3) {
                    MLSdkUtils.serviceDialog(GeneralRegist.this, new IServiceCallBack() {
                        @Override
                        public void onFinish(String type) {
                            if (type.equals("ok")) {
                                setServiceCheck(true);
                            }
                        }
                    });
                    return;
                }
                if (MLSdkUtils.isFastClick()) {
                    return;
                }
                generalRegister();
            } else if (v.getId() == mToAccountRegistBtn.getId()) {
                toActivity(AccountRegist.class);
            } else if (v.getId() == mBackBtn.getId()) {
                toActivity(Login.class);
            } else if (v.getId() == service_check.getId()) {
                setServiceCheck(!flag3);
            } else if (v.getId() == btn_fw.getId() || v.getId() == btn_pra.getId()) {
                Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                intent.putExtra("from", v.getId() == btn_fw.getId() ? "service" : "privacy");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    };

    final void generalRegister() {
        final String name = edt_general_name.getText().toString().trim();
        final String password = edt_general_pw.getText().toString().trim();
        if ("".equals(name)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
            return;
        }
        if ("".equals(password)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
            return;
        }
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                params.put("userName", name);
                params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
                SendToHandler(11, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_9")));
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Register", params, headers)) {
                    SendToHandler(15, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_10")));
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    /**
     * On 200 the answer and the credentials go to Login, which finishes the login; else the
     * server's msg is shown.
     */
    final void registerFinish(String jsonResult) {
        try {
            JSONObject tmp = new JSONObject(jsonResult);
            if (tmp.getInt("result") == 200) {
                Intent intent = new Intent(this, Login.class);
                intent.putExtra("regSucc", jsonResult);
                intent.putExtra("username", edt_general_name.getText().toString().trim());
                intent.putExtra("password", edt_general_pw.getText().toString().trim());
                startActivity(intent);
                finish();
            } else {
                SendToHandler(10, tmp.getString("msg"));
            }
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

    /**
     * 10 toast, 11 show loading, 12 hide loading, 15 register answer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(GeneralRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (act != null && !act.isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(GeneralRegist.this, msg.obj.toString(), null, null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 15:
                    registerFinish(msg.obj.toString());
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
