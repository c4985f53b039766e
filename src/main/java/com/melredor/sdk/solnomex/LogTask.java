package com.melredor.sdk.solnomex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends one logPay / logRegister event (channel, imei, pack id and, for pay, the product) to the
 * ad event collector.
 */
final class LogTask extends AsyncTask<Void, Void, Void> {

    final Context context;
    final Map data;

    LogTask(Context context, Map data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        Log.d("ManweiSDK", "LogTask:" + data);
        AppLog.onEventV3((String) data.get("eventName"), new JSONObject(data));
        return null;
    }
}
