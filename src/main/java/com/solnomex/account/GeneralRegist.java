/*
 * Quick sign-up screen. The user types a name and password, and must first agree to the terms when
 * the terms view is enabled. The form then goes to /Register with the password RSA-encrypted, and
 * the answer returns through onResult. On result 200, the raw answer plus the typed name and
 * password go to Login in an Intent and this screen finishes. The other buttons switch to the full
 * registration or login screen, toggle the agreement box, or open the terms and privacy pages.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnomex.callback.IServiceCallBack;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.RSAUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fast registration by name and password (no code), through the same /Register call as
 * AccountRegist; success goes to Login with regSucc, which logs in.
 */
public class GeneralRegist extends VcodeScreen {
    Button mRegistBtn;
    Button mToAccountRegistBtn;
    Button mBackBtn;
    Button service_check;
    TextView btn_fw;
    TextView btn_pra;
    private EditText edt_general_name;
    private EditText edt_general_pw;

    /**
     * Whether the agreement box is ticked; it starts false on every create.
     */
    boolean serviceAgreed;
    /**
     * Read from the AccountInfo preferences under showServiceView, default true. When false,
     * registration skips the agreement step entirely.
     */
    boolean openService;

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

        serviceAgreed = false;
        openService = preferences.getBoolean("showServiceView", true);
        // Resets the tick and shows the unchecked image, so agreement is never carried over from
        // an earlier visit to this screen.
        setServiceCheck(false);
    }

    /**
     * Starts the target, then finishes this screen with no transition animation, so the target
     * replaces it.
     */
    private void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Keeps the flag and the box image in step: a true argument shows ml_tt_check_2 and a false
     * one shows ml_tt_check_1.
     */
    private void setServiceCheck(boolean checked) {
        serviceAgreed = checked;
        service_check.setBackgroundResource(ResourceHelper.getIdentifier(this,
                checked ? "R.drawable.ml_tt_check_2" : "R.drawable.ml_tt_check_1"));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mRegistBtn.getId()) {
                // As in AccountRegist: agreeing only ticks the box, the user taps again.
                if (openService && !serviceAgreed) {
                    // The dialog callback ticks the box only on "ok". Any other type leaves it
                    // unticked, and this tap registers nothing either way.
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
                // The fast-click guard sits after the agreement check, so opening the dialog is
                // never throttled but repeated register posts are.
                if (MLSdkUtils.isFastClick()) {
                    return;
                }
                generalRegister();
            } else if (v.getId() == mToAccountRegistBtn.getId()) {
                toActivity(AccountRegist.class);
            } else if (v.getId() == mBackBtn.getId()) {
                toActivity(Login.class);
            } else if (v.getId() == service_check.getId()) {
                // Unticking here makes the next register tap open the agreement dialog again while
                // openService is true.
                setServiceCheck(!serviceAgreed);
            } else if (v.getId() == btn_fw.getId() || v.getId() == btn_pra.getId()) {
                Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                // Both text links open ServiceGame; the from extra selects service or privacy, and
                // this screen stays open underneath.
                intent.putExtra("from", v.getId() == btn_fw.getId() ? "service" : "privacy");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    };

    final void generalRegister() {
        String name = edt_general_name.getText().toString().trim();
        String password = edt_general_pw.getText().toString().trim();
        // The name is checked before the password, and only the first empty one is reported; both
        // are trimmed first.
        if ("".equals(name)) {
            SendToHandler(10, str("ml_tt_login_2"));
            return;
        }
        if ("".equals(password)) {
            SendToHandler(10, str("ml_tt_login_3"));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", name);
        // Only the password is encrypted with the SDK public key; the name is sent as typed, after
        // trimming.
        params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
        // 15 tags the request; the answer reaches onResult, which does not look at what.
        post("/Register", params, 15, "ml_tt_login_9");
    }

    /**
     * 15: the register answer; a failed post shows the network error.
     */
    @Override
    void onResult(int what, String json) {
        // A null answer shows a fixed network-error text; any other string is parsed by
        // registerFinish.
        if (json == null) {
            SendToHandler(10, str("ml_tt_login_10"));
        } else {
            registerFinish(json);
        }
    }

    /**
     * On 200 the answer and the credentials go to Login, which finishes the login; else the
     * server's msg is shown.
     */
    final void registerFinish(String jsonResult) {
        try {
            JSONObject response = new JSONObject(jsonResult);
            if (response.getInt("result") == 200) {
                Intent intent = new Intent(this, Login.class);
                // Login gets the raw server answer under regSucc. The name and password are read
                // again from the fields at this point and trimmed, not taken from the request.
                intent.putExtra("regSucc", jsonResult);
                intent.putExtra("username", edt_general_name.getText().toString().trim());
                intent.putExtra("password", edt_general_pw.getText().toString().trim());
                startActivity(intent);
                // finish follows startActivity so that Login replaces this screen.
                finish();
            } else {
                SendToHandler(10, response.getString("msg"));
            }
        } catch (JSONException e) {
            // A non-JSON answer or a missing result or msg field is only printed, and the screen
            // stays as it is.
            e.printStackTrace();
        }
    }
}
