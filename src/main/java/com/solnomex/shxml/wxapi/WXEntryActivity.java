/*
 * Receives the WeChat SDK's callback intents and turns a successful authorization into a login
 * result. onCreate and onNewIntent pass each intent to IWXAPI.handleIntent, which calls back onReq
 * or onResp here. onResp hands the code to MelreDor's login callback, records the login type in
 * "AccountInfo" and closes the Login screen, then finishes this activity.
 */
package com.solnomex.shxml.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solnomex.account.Login;
import com.solnomex.account.MelreDor;
import com.melredor.sdk.MLSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    private String appId;
    private IWXAPI api;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api and preferences are set before handleIntent because onResp, which may run inside
        // that call, uses both.
        appId = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
        api = WXAPIFactory.createWXAPI(this, appId, true);
        preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
        try {
            Intent intent = getIntent();
            // If this throws before onResp runs, the exception is only printed and finish() is not
            // reached.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests arriving from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "code:" + resp.errCode);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only authorization responses carry a code; other successful responses reach
                // finish() without reporting anything.
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    try {
                        // With no login callback registered, the code is dropped and no login type
                        // is saved.
                        if (MelreDor.getLoginCallback() != null) {
                            JSONObject result = new JSONObject();
                            result.put("solnomex", "wechat");
                            result.put("loginType", "weixin");
                            result.put("code", code);
                            MelreDor.getLoginCallback().onSuccess(result);
                            // commit() writes synchronously, so "loginType" is stored before this
                            // activity finishes.
                            preferences.edit().putString("loginType", "weixin").commit();
                            if ((Login.act != null) && !Login.act.isFinishing()) {
                                Login.act.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MLSDK.getInstance().showTips("wx ERR_AUTH_DENIED");
                Log.d(TAG, "wx ERR_AUTH_DENIED");
                break;

            // A user cancel is only logged, with no tip shown.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "wx ERR_USER_CANCEL");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                MLSDK.getInstance().showTips("wx ERR_UNSUPPORT");
                Log.d(TAG, "wx ERR_UNSUPPORT");
                break;
            default:
                Log.d(TAG, "wx ERR_unknow");
                MLSDK.getInstance().showTips("wx ERR_unknow");
                break;
        }
        // Runs after every result code, so the activity closes after each response.
        finish();
    }

}
