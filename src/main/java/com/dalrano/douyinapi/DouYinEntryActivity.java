/*
 * Receives the Douyin authorization result through the SDK's intent handling. On success it passes
 * the auth code as JSON to the registered login callback, closes the login screen and stores the
 * login type. It finishes itself once a result or an intent error arrives.
 */
package com.dalrano.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.solnomex.account.Login;
import com.solnomex.account.MelreDor;

import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    private final String TAG="DouYinLogin";

    DouYinOpenApi douYinOpenApi;
    private SharedPreferences preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);

        // Preferences are assigned before handleIntent because the response callback writes to
        // them.
        preferences=getSharedPreferences("AccountInfo",MODE_PRIVATE);
        douYinOpenApi.handleIntent(getIntent(), this);


    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 2: authorization response
        if (baseResp.getType() == 2) {
            // The cast relies on type 2 being an authorization response. Other types are ignored
            // and leave the activity open.
            Authorization.Response response = (Authorization.Response) baseResp;
            if(baseResp.isSuccess()){
                Log.d(TAG, "授权成功，获得权限：" + response.grantedPermissions);
                Log.d(TAG, "授权成功，获得权限 authCode：" + response.authCode);

                try {
                    // With no login callback registered, a successful result is only logged, the
                    // login activity stays open and no login type is saved.
                    if(MelreDor.getLoginCallback()!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("solnomex", "douyin");
                        jsonObject.put("loginType", "douyin");
                        jsonObject.put("code", response.authCode);
                        MelreDor.getLoginCallback().onSuccess(jsonObject);
                        if (Login.act!=null && !Login.act.isFinishing()){
                            Log.d(TAG, "Login.act");
                            Login.act.finish();

                        }
                        if (preferences!=null){
                            // commit writes the value synchronously before finish runs.
                            preferences.edit().putString("loginType","douyin").commit();
                        }
                    }
                } catch (Exception e) {
                    // A JSON or callback exception is printed and swallowed, so the activity still
                    // finishes below.
                    e.printStackTrace();
                }
            }else {
                Log.d(TAG, "授权失败 ：errorCode" + response.errorCode);
                Log.d(TAG, "授权失败 state：" +response.state);
            }

            // The activity finishes after both success and failure of an authorization response.
            finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Log.e(TAG, "intent出错啦");
        // A malformed intent closes the activity without calling any login callback.
        finish();
    }


}
