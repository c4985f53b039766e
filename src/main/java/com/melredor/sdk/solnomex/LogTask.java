package com.melredor.sdk.solnomex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

/**
 * Sends one logPay / logRegister event (channel, imei, pack id and, for pay, the product) to the
 * game-event host, the way SendGameEventTask sends the game's events.
 */
final class LogTask extends AsyncTask<Void, Void, String> {

    final Context context;
    final Map data;

    LogTask(Context context, Map data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected final String doInBackground(Void... params) {
        Log.d("ManweiSDK", "LogTask:" + data);
        Map headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(data, headers, MLSDK.getInstance().getAppKey()));
        String url = MLSDK.getInstance().getMainURL().replace("://", "://gd") + "/gameEvent/" + data.get("eventName");
        return MLHttpUtils.sendPost(url, data, headers);
    }
}
