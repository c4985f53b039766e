/*
 * Posts one event report off the main thread. The signed form body carries the access token and
 * channel id, and the caller's map is merged into the SDK headers. The URL ends in the map's cmd
 * value. Any exception prints its stack trace and the task returns an empty string.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a report to the game-event host: the map's entries (cmd, amount, orderId) go as headers,
 * cmd names the event.
 */
final class HttpReportTask extends AsyncTask<HashMap<String, String>, Void, String> {

    @Override
    protected final String doInBackground(HashMap<String, String>... reports) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessToken", MLSDK.getInstance().getAccessToken());
            params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
            Map<String, String> headers = MLHttpUtils.getHeaderParams();
            // putAll runs before signing, so every report entry is part of the X-App-Sign input.
            // Only the first map passed to execute is read.
            headers.putAll(reports[0]);
            headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
            String url = MLSDK.getInstance().getMainURL().replace("://", "://gd") + "/gameEvent/" + reports[0].get("cmd");
            return MLHttpUtils.sendPost(url, params, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
