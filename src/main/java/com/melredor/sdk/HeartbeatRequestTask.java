/*
 * AsyncTask that, in the background, posts the channel, bid and access token, signed with the app
 * key, to the config endpoint. On the main thread it parses the answer in apply and, for the init
 * request, reports success or failure to MLSDK.onInitConfig.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches the server's SDK config (/v2/Sdk/Config) into the cache. Param INIT marks the request of
 * MLSDK.init, whose second half runs when the answer is in.
 */
final class HeartbeatRequestTask extends AsyncTask<String, Void, String> {
    static final String INIT = "init";

    final MLSDK sdk;
    private boolean init;

    HeartbeatRequestTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected String doInBackground(String... args) {
        // The flag is set in the background and read in onPostExecute; AsyncTask makes writes made
        // in the background visible there.
        init = args.length > 0 && INIT.equals(args[0]);
        if (sdk.getMainURL() == null) {
            // With no main URL the answer is empty, which apply fails to parse, so init still gets
            // its callback, with false.
            return "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", String.valueOf(sdk.getCurrChannel()));
        params.put("bid", sdk.getBid());
        params.put("accessToken", sdk.getAccessToken() == null ? "" : sdk.getAccessToken());
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // The signature is computed before X-App-Sign is added, so it covers the params and the
        // other headers only.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, sdk.getAppKey()));
        return MLHttpUtils.sendPost(sdk.getMainURL() + "/v2/Sdk/Config", params, headers);
    }

    @Override
    protected void onPostExecute(String result) {
        boolean loaded = apply(result);
        if (init) {
            sdk.onInitConfig(loaded);
        }
    }

    /** Stores data's entries in the cache; "heartbeat" sets the interval, "exitNotice" shows the exit dialog. */
    private boolean apply(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing result reads as 0 and is refused like any other non-200 code.
            if (json.optInt("result") != 200) {
                Log.e(MLSDK.TAG, "config refused: " + result);
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            // A missing data object skips the loop but still counts as success.
            for (Iterator<String> it = data == null ? null : data.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                if (key.equals("heartbeat")) {
                    // The server sends seconds; for example, 30 becomes 30000 ms.
                    sdk.heartbeatInterval = data.optLong(key) * 1000;
                } else if (key.equals("exitNotice")) {
                    JSONObject notice = new JSONObject(data.optString(key));
                    // Comparing the notice's JSON text with the last one shown keeps the same
                    // notice from opening the dialog again on each config fetch.
                    if (!notice.toString().equals(sdk.lastExitNotice)) {
                        sdk.lastExitNotice = notice.toString();
                        sdk.showExitDialog(notice.optString("title"), notice.optString("message"),
                                notice.optString("button"), notice.optBoolean("exit"));
                    }
                } else {
                    sdk.setCache(key, data.optString(key));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(MLSDK.TAG, "config failed: " + result);
            return false;
        }
    }
}
