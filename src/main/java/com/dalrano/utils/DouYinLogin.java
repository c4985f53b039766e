/*
 * Configures the Douyin SDK with a client key and starts an authorization request for the
 * user_info scope from a given activity. init configures the factory that login then uses to
 * create its API instance.
 */
package com.dalrano.utils;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinLogin {

    private static final String TAG = "DouYinLogin";

    public static void init(String clientKey) {

        Log.d(TAG, "init....");
        DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));

    }

    public static void login(Activity activity) {
        Log.d(TAG, "login....");
        // A null activity returns early because the API instance cannot be created without one.
        if(activity == null){
            Log.e(TAG, "activity is null");
            return;
        }
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // Names DouYinEntryActivity as the local entry point so that the authorization result is
        // routed back to it.
        request.callerLocalEntry = "com.dalrano.douyinapi.DouYinEntryActivity";
        douyinOpenApi.authorize(request);

    }
}
