/*
 * Adapts MLSDK's user interface to ManweiSDK: creating it initializes the SDK with the activity
 * and MLSDK's parameters, and each call is forwarded to the shared instance.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.utils.Arrays;

public class ManweiUser extends MLUserAdapter {
    /**
     * Names checked by isSupportMethod through Arrays.contain.
     */
    private String[] supportedMethods = {"login", "switchLogin", "logout", "loginResponse", "submitExtraData"};

    public ManweiUser(Activity activity) {
        // Only the taptap keys are read from these parameters; the rest are read again from MLSDK
        // inside initSDK.
        MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
        ManweiSDK.getInstance().initSDK(activity, sdkParams);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        Log.d("ManweiSDK", "====================Login=====================");
        ManweiSDK.getInstance().login();
    }

    @Override
    public void loginResponse(String jsonStr) {
        ManweiSDK.getInstance().loginResponse(jsonStr);
    }

    @Override
    public void logout() {
        ManweiSDK.getInstance().logout(1);
    }

    @Override
    public void switchLogin() {
        // Type 0 leaves state and MLSDK untouched, so switching goes straight back into login.
        ManweiSDK.getInstance().logout(0);
        ManweiSDK.getInstance().login();
    }

    @Override
    public void submitExtraData(MLUserExtraData extraData) {
        // A null map is logged as an empty string instead of being dereferenced.
        String info =extraData.getMapUserExtraData() != null ? extraData.getMapUserExtraData().toString():"";
        Log.d("ManweiSDK", "====================submitExtraData=====================" +info);
        ManweiSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void exit() {
        ManweiSDK.getInstance().exit();
    }
}
