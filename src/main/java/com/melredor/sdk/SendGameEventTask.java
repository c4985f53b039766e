/*
 * Posts one game event off the main thread. It builds the URL from the SDK's main URL, adds the
 * access token to the event map, signs map and headers with the app key, and sends them through
 * MLHttpUtils.sendPost. The server reply is the result. An empty string comes back when no main
 * URL is set, when the event map is empty, or when any step throws.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

final class SendGameEventTask extends AsyncTask<MLUserExtraData, Void, String> {

    final MLSDK sdk;

    SendGameEventTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    @Override
    protected final String doInBackground(MLUserExtraData... extraData) {
        try {

            String sdkMainURL = MLSDK.getInstance().getMainURL();
            if (sdkMainURL == null || sdkMainURL.equals("")) {
                Log.e(MLSDK.TAG, "url is null");
                return "";
            }

            // Game events go to the "gd" prefixed host of the main URL
            String url = sdkMainURL.replace("://", "://gd");
            // Only the first argument is read, and a null or empty event map skips the request.
            if (extraData[0].getMapUserExtraData() != null && extraData[0].getMapUserExtraData().size() > 0) {
                try {
                    // The caller's own map is changed below, so it keeps the added accessToken
                    // afterwards.
                    Map mapExtraData = extraData[0].getMapUserExtraData();
                    LogUtil.d("提交数据ing...." + (String) mapExtraData.get("roleId"));
                    String event = (String) mapExtraData.get("eventName");
                    // Added before signing, so the signature also covers the token.
                    mapExtraData.put("accessToken", MLSDK.getInstance().getAccessToken());
                    Map headers = MLHttpUtils.getHeaderParams();
                    String appKey = MLSDK.getInstance().getAppKey();
                    // The sign is computed over the map and headers before the X-App-Sign header
                    // itself is added.
                    headers.put("X-App-Sign", MLHttpUtils.Sign(mapExtraData, headers, appKey));
                    // "://" was already replaced by "://gd", so a host h becomes gdh. For example,
                    // event "levelUp" then gives path /gameEvent/levelUp.
                    url = url + "/gameEvent/" + event;
                    return MLHttpUtils.sendPost(url, mapExtraData, headers);
                }catch (Exception e){
                    LogUtil.d("Exception:" + e.getMessage());
                }
            }
        }catch (Exception ee){

        }
        return "";
    }
}
