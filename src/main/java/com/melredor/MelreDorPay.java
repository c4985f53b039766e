/*
 * Payment plugin built on UMLPay, created lazily as a single shared instance. pay(Activity, ...)
 * checks five required fields before toChannelPayExt. toGetOrder checks the main URL and the
 * access token, then starts MLOrderTask on the thread pool. Once the order exists, MLOrderTask
 * calls channelPay, which forwards to the one-argument pay.
 */
package com.melredor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.UMLPay;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MelreDorPay extends UMLPay {
    private static MelreDorPay instance;

    /**
     * Creates the instance on first call and returns the same one after that.
     */
    public static MelreDorPay getInstance() {
        if (instance == null) {
            instance = new MelreDorPay();
        }
        return instance;
    }

    public void channelPay(MLPayParams params) {
        pay(params);
    }

    public void pay(Activity activity, MLPayParams payParams) {
        // If any of the five fields is null or empty, a tip is shown and no order is placed.
        if (StringUtils.isNullorEmpty(payParams.getProductName()) ||
                StringUtils.isNullorEmpty(payParams.getProductId()) ||
                StringUtils.isNullorEmpty(payParams.getRoleId()) ||
                StringUtils.isNullorEmpty(payParams.getRoleName()) ||
                StringUtils.isNullorEmpty(payParams.getProductDesc())) {
            MLSDK.getInstance().showTips("支付关键参数缺失，请参照文档检查");


            return;


        }


        toChannelPayExt(activity, payParams, new HashMap<>());
    }

    public void toGetOrder(Activity activity, MLPayParams payParams, Map extra) {
        String url = MLSDK.getInstance().getMainURL() + "/v2/Pay/Order";
        // The URL string is built before this check, but on a null or empty main URL the method
        // returns without using it.
        if (MLSDK.getInstance().getMainURL() == null || MLSDK.getInstance().getMainURL().equals("")) {
            Log.e("MelreDor", "获取订单地址为空");
            return;
        }

        if (MLSDK.getInstance().getAccessToken() == null || MLSDK.getInstance().getAccessToken().length() == 0) {
            // A missing token shows a tip on the main thread instead of requesting an order.
            MLSDK.getInstance().runOnMainThread(new TokenMissingTipRunnable(this));
            return;
        }


        MLOrderTask task = new MLOrderTask(activity, url, extra);
        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of queueing
        // behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payParams);

    }


}
