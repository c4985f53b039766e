/*
 * An AsyncTask that asks the server for an order id for a purchase, then routes the payment.
 * onPreExecute shows a loading dialog on the main thread, and doInBackground builds and signs a
 * POST form from MLPayParams plus token and channel extras. onPostExecute dismisses the dialog and
 * branches on the JSON "result" code: 200 hands the params to MelreDorPay.channelPay or shows a
 * real-name warning, 301 opens the returned payUrl in NetActivity, and any other code shows the
 * server's message. An empty response string means the request failed; it is logged and nothing
 * more happens.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MLOrderTask extends AsyncTask<MLPayParams, Integer, String> {
    Activity activity;
    /**
     * Dismissed in onPostExecute only if it is non-null and showing.
     */
    Dialog loadingDialog;
    private MLPayParams payParams;
    private String url;

    private Map mapChannelExt;
    String failMessage;

    public MLOrderTask(Activity activity, String url, Map mapChannelExt) {
        this.activity = activity;
        this.url = url;
        this.mapChannelExt = mapChannelExt;
    }

    @Override
    protected void onPreExecute() {
        Log.d("MelreDorSDK", "正在获取订单号");

        // The dialog is shown through the SDK's main-thread runner.
        MLSDK.getInstance().runOnMainThread(new ShowOrderLoadingTask(this));

    }

    /**
     * 执行异步任务，完成http_post请求获取订单id
     *
     * @param payParams （具体操作与异步机制相关）
     * @return s
     */
    protected String doInBackground(MLPayParams... payParams) {
        this.payParams = payParams[0];
        this.payParams.setOrderExt(this.payParams.getExtension());
        MLSDK.getInstance().getContext();
        try {
            Map<String, String> params = new HashMap();
            params.put("amount", String.valueOf(payParams[0].getPrice()));
            params.put("productId", payParams[0].getProductId());
            params.put("productName", payParams[0].getProductName());
            params.put("productDesc", payParams[0].getProductDesc());
            params.put("roleId", payParams[0].getRoleId());
            // A null role or server name throws here. The catch below then makes the task return
            // "".
            params.put("roleName", payParams[0].getRoleName().trim());
            params.put("serverId", payParams[0].getServerId());
            params.put("serverName", payParams[0].getServerName().trim());
            params.put("channelId", String.valueOf(MLSDK.getInstance().getCurrChannel()));
            params.put("orderExt", payParams[0].getOrderExt());
            params.put("accessToken", MLSDK.getInstance().getAccessToken());
            params.put("level", Integer.toString(payParams[0].getRoleLevel()));
            // Defaults to "CNY" when the currency is null or empty.
            String currency = "CNY";
            if (payParams[0].getCurrency() != null && payParams[0].getCurrency().length() > 0) {
                currency = payParams[0].getCurrency();
            }
            params.put("currency", currency);
            params.put("noticeUrl", payParams[0].getPayNotifyUrl());


            // Token extras are sent with a "ch_" prefix, and empty values are skipped. The
            // channel-extra loop runs afterwards, so a shared key takes the channel value; for
            // example, token uid=1 and extra uid=2 send ch_uid=2.
            Map<String, String> uTokenMap = MLSDK.getInstance().getUToken().getExtData();
            for (Map.Entry<String, String> item : uTokenMap.entrySet()) {

                if (item.getValue() != null && item.getValue().length() > 0) {
                    params.put("ch_" + item.getKey(), item.getValue());
                }

            }

            if (mapChannelExt != null) {
                Log.e("pat test", "mapChannelExt: is not null");
                for (Map.Entry<String, String> item : (Iterable<Map.Entry<String, String>>) mapChannelExt.entrySet()) {
                    if (item.getValue() != null && item.getValue().length() > 0) {
                        params.put("ch_" + item.getKey(), item.getValue());
                    }
                }
            }
            Map<String, String> dic = MLHttpUtils.getHeaderParams();
            // The signature covers the form params and the header map as they stand, so it must be
            // computed after all params are added. It is then added as a header itself.
            dic.put("X-App-Sign", MLHttpUtils.Sign(params, dic, MLSDK.getInstance().getAppKey()));
            return MLHttpUtils.sendPost(this.url, params, dic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception becomes the empty string, which onPostExecute treats as failure.
        return "";
    }


    @Override
    protected void onPostExecute(String result) {
        //这里可以隐藏loading_progressBar
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }

        if (result.equals("")) {
            Log.e("MelreDorSDK", "获取订单号失败，orderId为空");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing "result" makes getInt throw, and the catch below handles it. optInt gives
            // realNameFlag 0 when the field is absent.
            int code = json.getInt("result");
            int realNameFlag = json.optInt("realNameFlag");
            if (code == 200) {

                // A realNameFlag of 1 stops before the order data is read. The dialog's two
                // listeners decide what happens next.
                if (realNameFlag == 1) {
                    CustomDialog.Builder realNameWarn = new CustomDialog.Builder(MLSDK.getInstance().getContext(), "R.layout.ml_realname_warn", "");
                    realNameWarn.setPositiveButton(new RealNameConfirmListener(this), new RealNameCancelListener(this));
                    realNameWarn.createCommon().show();
                    return;
                }

                JSONObject dataJson = json.getJSONObject("data");
                Log.d("MelreDorSDK", "获取订单成功，订单号为:" + dataJson.getString("orderId"));
                // The server's orderId and extData replace the values in payParams before
                // channelPay receives them.
                this.payParams.setOrderID(dataJson.getString("orderId"));
                this.payParams.setExtension(dataJson.getString("extData"));
                MelreDorPay.getInstance().channelPay(payParams);
                if (MLDataReport.getInstance().isSupport("pay")) {
                    MLDataReport.getInstance().pay(this.payParams);
                }
            } else {
                // Code 301 stores the orderId. The fast-click check and the NetActivity-on-top
                // check keep a second payment page from opening.
                if (code == 301) {
                    JSONObject dataJson = json.getJSONObject("data");
                    this.payParams.setOrderID(dataJson.getString("orderId"));
                    if (!MLSdkUtils.isFastClick()) {
                        if (MLSDK.getInstance().isTopActivity("NetActivity")) {
                            return;
                        }


                        // channelPay runs here only when the TouTiao_channle SDK parameter is
                        // non-empty.
                        String touTiaoChannel = MLSDK.getInstance().getSDKParams().getString("TouTiao_channle");
                        if (touTiaoChannel != null && touTiaoChannel.length() > 0) {
                            MelreDorPay.getInstance().channelPay(payParams);
                        }

                        if (MLDataReport.getInstance().isSupport("pay")) {
                            MLDataReport.getInstance().pay(this.payParams);
                        }
                        Intent intent = new Intent();
                        String purl = dataJson.getString("payUrl");

                        // A relative payUrl is joined to the main URL; for example "/pay/x"
                        // becomes the main URL followed by "/pay/x".
                        if (!purl.startsWith("http")) {
                            purl = MLSDK.getInstance().getMainURL() + purl;
                        }

                        Log.d("sdf", "purl:" + purl);
                        intent.putExtra("url", purl);
                        intent.setClass(this.activity, NetActivity.class);
                        // Opened with request code 0 and a fade transition.
                        activity.startActivityForResult(intent, 0);
                        this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    return;
                }


                // Any other code keeps the server's "msg" in failMessage for the failure tip.
                this.failMessage = json.optString("msg");
                // The failure tip is posted to the main thread and reads failMessage from this
                // task.
                MLSDK.getInstance().runOnMainThread(new OrderFailTipRunnable(this));
                Log.d("MLSDK", "get order failed. code:" + code);
            }
        } catch (Exception e) {
            Log.e("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:" + result);
            e.printStackTrace();
        }

    }

}
