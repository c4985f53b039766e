/*
 * Activity that receives WeChat OpenSDK callbacks. It builds an IWXAPI from the weixin_AppId SDK
 * parameter, hands the launch intent and any later intent to it, and handles the resulting
 * response in onResp. A successful SendAuth response is passed as JSON to MelreDor's login
 * callback; the login type is then stored in the AccountInfo preferences and the Login activity is
 * closed. Error codes are logged or shown as tips, and the activity finishes after every response.
 */
package com.melredor.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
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
    private IWXAPI api;
    private String appId;
    private SharedPreferences prefs;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appId = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
        // The third argument is the OpenSDK checkSignature flag, here turned on.
        api = WXAPIFactory.createWXAPI(this, appId, true);
        prefs = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);

        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "code:" + resp.errCode);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //授权回调微信返回code
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    try {
                        // Without a registered login callback the code is dropped and no login
                        // type is stored.
                        if (MelreDor.getLoginCallback() != null) {
                            // Sent as a JSON object carrying loginType weixin and the
                            // authorization code.
                            JSONObject json = new JSONObject();
                            json.put("solnomex", "wechat");
                            json.put("loginType", "weixin");
                            json.put("code", code);
                            MelreDor.getLoginCallback().onSuccess(json);

                            // Saved only after onSuccess returns normally; a JSONException skips
                            // it.
                            this.prefs.edit().putString("loginType", "weixin").commit();
                            if (Login.act != null && !Login.act.isFinishing())
                                Login.act.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;


            // A user cancel only logs, with no tip shown.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "wx ERR_USER_CANCEL");
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MLSDK.getInstance().showTips("wx ERR_AUTH_DENIED");
                Log.d(TAG, "wx ERR_AUTH_DENIED");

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
        // Reached from every branch, so each response closes this activity.
        finish();

    }

}
