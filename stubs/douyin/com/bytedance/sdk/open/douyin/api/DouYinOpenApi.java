/* Stand-in for the DouYin open SDK (not served). authorize plays the DouYin app granting the
 * request: it starts the caller's entry activity with the authorization response; handleIntent
 * reads such an intent back (type 2 itself, 5-8 through the project's tt.d and tt.c). */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.tt.c;
import com.bytedance.sdk.open.tt.d;

import java.security.SecureRandom;

public class DouYinOpenApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Activity activity;
    private final String clientKey;
    private final IDataHandler[] handlers = {new d(), new c()};

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean authorize(Authorization.Request request) {
        if (activity == null || clientKey == null || request == null || !request.checkArgs()
                || request.callerLocalEntry == null || request.callerLocalEntry.length() == 0) {
            Log.e("DouYinOpenApi", "authorize: not initialised or bad request");
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder code = new StringBuilder("dy");
        for (byte x : b) {
            code.append(String.format("%02x", x & 0xff));
        }
        response.authCode = code.toString();
        response.state = request.state;
        response.grantedPermissions = request.scope;
        response.errorCode = 0;
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), request.callerLocalEntry);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler == null) {
            return false;
        }
        Bundle bundle = intent == null ? null : intent.getExtras();
        int type = bundle == null ? 0 : bundle.getInt(BaseResp.KEY_TYPE, 0);
        if (type == 2) {
            Authorization.Response response = new Authorization.Response(bundle);
            if (response.checkArgs()) {
                handler.onResp(response);
                return true;
            }
        } else if (type != 0) {
            for (IDataHandler h : handlers) {
                if (h.handle(type, bundle, handler)) {
                    return true;
                }
            }
        }
        handler.onErrorIntent(intent);
        return false;
    }
}
