/*
 * Connects a login and payment channel to the MLSDK framework through one lazily created instance.
 * The private initSDK reads channel parameters, optionally starts AppLog event collection and
 * TapTap, and marks the SDK inited; login then calls MelreDor.Login and hands auth data to MLSDK,
 * and loginResponse records new registrations. After a payment, checkOrder polls the server on a
 * background thread and sends each confirmed reply to mhandler as a PAY_FINISH message.
 * dealPayResult parses such a reply, posts a "paySuc" report, and decides from the bid whether and
 * when ReportPay sends a purchase event. State is shared through the "AccountVists" preferences
 * (registration day, per-user charge total, "payReport" flag) and jsonData, so initSDK must run
 * before the payment and login-response paths.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;
import com.melredor.MelreDorPay;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLRealNameInfoListener;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.TapInvokeUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {
    private static ManweiSDK instance = null;

    /**
     * Compared by ordinal in isInited and isLogined, so those checks depend on SDKState's
     * declaration order: any state declared at or after StateInited counts as inited.
     */
    SDKState state = SDKState.StateDefault;
    String TAG = "ManweiSDK";
    /**
     * Set in initSDK when "TouTiao_channle" is non-empty; it gates checkOrder, the reporting in
     * loginResponse and the default branch of dealPayResult.
     */
    public static boolean isContainTouTiao;
    private Activity context;
    private SharedPreferences preferences;
    /**
     * The last confirmed order, kept so dealTTData and dealSixTTData can report it after their own
     * request returns.
     */
    private JSONObject jsonData;
    public static long nextPing = 40000;
    /**
     * Set by loginResponse from "userId"; it is also the preferences key under which the user's
     * running charge total is stored.
     */
    public static String channel_UserId;
    // Shared by checkOrder and the order poller thread.
    List pendingOrders = Collections.synchronizedList(new ArrayList());
    /**
     * Receives PAY_FINISH messages from the order poller; created in the constructor so it exists
     * before any checkOrder call.
     */
    Handler mhandler;
    IOaidObserver.Oaid oaid;
    /**
     * Reset to false by initSDK; while true, dealPayResult stops right after the "paySuc" report.
     */
    public static boolean isServcePayReport;
    String taptap_clientId;
    String taptap_clientToken;
    Handler mainThreadHandler;
    static final int PAY_FINISH = 100100;

    /**
     * Creates the single instance on first call; ManweiUser and the async tasks all work on it.
     */
    public static ManweiSDK getInstance() {
        if (instance == null) {
            instance = new ManweiSDK();
        }
        return instance;
    }

    private ManweiSDK() {
        this.mhandler = new PayResultHandler(this);
    }

    // 付款结果处理
    final void dealPayResult(String msg) {
        try {
            // Expects {"data":{"data":"<order JSON>"}}: the inner value is a string that is parsed
            // again, and a missing key throws JSONException, so nothing at all is reported.
            JSONObject response = new JSONObject(msg);
            JSONObject data = response.getJSONObject("data");
            String orderJson = data.getString("data");
            JSONObject origiData = new JSONObject(orderJson);
            jsonData = origiData;

            // loginResponse writes registerTime as a yyyyMMdd int for new users, so equality with
            // today means the user registered today; 0 if it was never set.
            int regTime = preferences.getInt("registerTime", 0);
            int nowDate = getCurDayDate(System.currentTimeMillis());
            // The "paySuc" report goes out for every order that parses, before any of the branches
            // below.
            HttpReportTask payResult = new HttpReportTask();
            String price = origiData.optString("amount");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("cmd", "paySuc");
            headers.put("amount", price);
            headers.put("orderId", origiData.optString("orderId"));
            Log.e(TAG, "orderId11:" + origiData.optString("orderId"));
            payResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, headers);
            if (isServcePayReport) {
                return;
            }
            String bid = MLSDK.getInstance().getBid();
            // With "_sbxg" in the bid, the purchase is reported at once only when this user's
            // stored charge total has reached the limit; otherwise a DelayedReportRunnable is
            // posted 20 s later.
            if (bid != null && bid.contains("_sbxg")) {
                int totalcharge = preferences.getInt(channel_UserId, 0);
                int leichongprice = getLeiChongPrice(MLSDK.getInstance().getBid());
                Log.d(TAG, "LimitPrice:" + leichongprice);
                if (totalcharge >= leichongprice) {
                    ReportPay(origiData);
                } else {
                    //延时上报
                    new Handler().postDelayed(new DelayedReportRunnable(this), 20000);
                }
            } else if (bid != null && bid.contains("_sbhx_")) {
                ReportPay(origiData);
            } else {
                // Otherwise a purchase is reported only when AppLog is active and the user
                // registered today; "payReport" "true" reports now, an empty flag asks the server
                // through RequestTTReporting (its reply reaches dealTTData), and any other value
                // reports nothing.
                if (isContainTouTiao && regTime == nowDate) {
                    String payreport = preferences.getString("payReport", "");
                    Log.d(TAG, "PayReport:" + payreport);
                    if (payreport.equals("true")) {
                        ReportPay(origiData);
                        return;
                    } else if (payreport.equals("")) {
                        new RequestTTReporting(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return;
                    } else {
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getCurDayDate(long mills) {
        // Uses the device's default time zone, so two times on the same local day yield equal
        // yyyyMMdd integers, and later days compare larger.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        return Integer.parseInt(format.format(new Date(mills)));
    }

    // The limit is the price in the bid after "_sbxg", else 1.
    private int getLeiChongPrice(String bid) {
        try {
            // Worked example: for bid "g_sbxg30_a" the match is at 1, plus 5 gives 6, the rest is
            // "30_a", and the text before its next "_" yields 30; "g_sbxg_a" hits the startsWith
            // check, and "g_sbxg30" has no later "_", so substring throws and 1 is returned.
            int uindex = bid.indexOf("_sbxg") + 5;
            String leichongDesc = bid.substring(uindex);
            if (!leichongDesc.startsWith("_")) {
                String price = leichongDesc.substring(0, leichongDesc.indexOf("_"));
                return Integer.parseInt(price);
            }
        } catch (Exception ex) {
        }
        return 1;
    }

    private void initSDK(Activity context) {
        this.context = context;
        // Must run before dealPayResult, loginResponse or dealSixTTData, which read these
        // preferences without a null check.
        preferences = this.context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        MLSDK.getInstance().setActivityCallback(new ActivityCallback(this));
        try {
            MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
            if (sdkParams != null && sdkParams.contains("TouTiao_channle")
                    && sdkParams.getString("TouTiao_channle").length() > 0) {
                isContainTouTiao = true;
                // The gameName characters are taken as ISO-8859-1 bytes and read again as UTF-8;
                // the result is only logged.
                String gameName = new String(sdkParams.getString("TouTiao_gameName").getBytes("ISO-8859-1"), "utf-8");
                String channle = sdkParams.getString("TouTiao_channle");
                int appid = sdkParams.getInt("TouTiao_appid");
                Log.d(TAG, "gameName:" + gameName + "   channle:" + channle + " appid:" + appid);

                // 初始化头条事件采集
                InitConfig config = new InitConfig(Integer.toString(appid), channle);
                config.setUriConfig(0);
                // 设置打印自定义日志
                config.setLogger(new LoggerCallback(this));
                // 此处选择用游戏还是应用打点
                config.setEnablePlay(true);
                // 设置启动时是否自动开启数据采集功能
                config.setAutoStart(true);
                AppLog.init(MLSDK.getInstance().getApplication(), config);
                // Registers the OAID observer only after AppLog.init, and only when AppLog is used
                // at all.
                setOaid();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // setRequest and loginResponse post to and cancel on this handler, so both need initSDK to
        // have run first.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // The token is set only by the public initSDK overload when both TapTap keys were present.
        if (taptap_clientToken != null && taptap_clientToken.length() > 0) {
            TapInvokeUtils.initTapTap(context, taptap_clientId, taptap_clientToken);
            TapInvokeUtils.updateGame(context);
        }
        isServcePayReport = false;
        state = SDKState.StateInited;
        MLSDK.getInstance().onResult(1, "init success");
    }

    private void setOaid() {
        AppLog.setOaidObserver(new OaidListener(this));
    }

    final void setRequest(final long delayMillis) {
        // Keeps one RequestTimeRunnable so loginResponse can cancel it with removeCallbacks; each
        // call posts it again after delayMillis.
        if (timeRunnable == null) {
            timeRunnable = new RequestTimeRunnable(this);
        }
        mainThreadHandler.postDelayed(timeRunnable, delayMillis);
    }

    Runnable timeRunnable;
    Timer timer;

    public static Map extCache = new HashMap();
    /**
     * Builds the flat map sent by LogTask; catching every exception keeps a reporting failure from
     * reaching the caller.
     */
    private void logEvent(String eventName, final JSONObject jsondata) {
        try {
            Map data = new HashMap();
            data.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
            String bid = MLSDK.getInstance().getBid();
            String packId = null;
            if(bid != null){
                // The packId is the bid after its first "_", so "g_sbxg30_a" gives "sbxg30_a";
                // with no "_" indexOf returns -1 and the whole bid is kept.
                int underline_index = bid.indexOf("_");
                packId = bid.substring(underline_index + 1);
            }

            data.put("imei", PhoneIUtils.getIMEI(MLSDK.getInstance().getContext(), 0));
            data.put("packId", packId);
            if (eventName.equals("logPay")) {
                data.put("eventName", "logPay");
                data.put("productName", jsondata.optString("productName"));
                data.put("productId", jsondata.optString("productId"));
                // Amount arrives in hundredths; integer division drops the remainder, so 1999 is
                // sent as "19".
                data.put("amount", jsondata.optInt("amount") / 100 + "");
            } else if (eventName.equals("logRegister")) {
                data.put("eventName", "logRegister");

            }

            new LogTask(MLSDK.getInstance().getContext(),data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one purchase to GameReportHelper with the whole-unit amount (same division as
     * logEvent), then the same order to the backend through logEvent.
     */
    public void ReportPay(JSONObject origData) {
        Log.d(TAG, "ReportPay:" + origData.optInt("amount"));
        GameReportHelper.onEventPurchase("gift",
                origData.optString("productName"), origData.optString("productId"),
                1, "wechat", "\u00a5", true, origData.optInt("amount") / 100);
        logEvent("logPay", origData);
    }

    public void checkOrder(MLPayParams mlPayParams) {
        Log.d(TAG, "checkOrder");
        // Without AppLog no order is queued and no poller starts.
        if (!isContainTouTiao) {
            return;
        }
        Log.d(TAG, "checkOrder start payReport");
        pendingOrders.add(new OrderFind(mlPayParams.getOrderID()));
        // Only the add that makes the list size 1 starts a poller; later orders join the running
        // thread's next pass.
        if (pendingOrders.size() == 1) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    boolean isToStart = true;
                    try {
                        // First check comes 25 s after the first queued order.
                        Thread.sleep(25000);
                    } catch (InterruptedException e) {
                        // After an interrupted sleep the next loop turn only sets isToStart back
                        // to true, so the pass runs at once instead of the thread ending.
                        isToStart = false;
                        e.printStackTrace();
                    }
                    while (true) {
                        if (isToStart) {
                            for (int i = 0; i < pendingOrders.size(); i++) {
                                OrderFind order = (OrderFind) pendingOrders.get(i);
                                // The count rises before the request, so failed or null replies
                                // still use up one of the 25 checks.
                                order.setCount(order.getCount() + 1);
                                Map<String, String> authParams = new HashMap<String, String>();
                                authParams.put("orderId", order.getOrderId());
                                authParams.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
                                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                                // The request is signed over the order and channel parameters plus
                                // the standard headers with the app key, and the signature goes in
                                // X-App-Sign.
                                String sign = MLHttpUtils.Sign(authParams, headers, MLSDK.getInstance().getAppKey());
                                headers.put("X-App-Sign", sign);
                                String result = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", authParams, headers);
                                Log.d("sdf", "result:" + result);
                                if (result != null) {
                                    try {
                                        JSONObject objresult = new JSONObject(result);
                                        int orderresult = objresult.optInt("result");
                                        if (orderresult == 200) {
                                            pendingOrders.remove(i);
                                            // Stepping back one keeps the loop on the element that
                                            // shifted into the removed slot.
                                            i--;
                                            Message msg = new Message();
                                            msg.what = PAY_FINISH;
                                            msg.obj = result;
                                            if (mhandler != null) mhandler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                            }
                            for (int i = 0; i < pendingOrders.size(); i++) {
                                //如果次数已经在25次以上,把订单从待查询列表移除
                                OrderFind order = (OrderFind) pendingOrders.get(i);
                                // Dropping at 25 means, for the first order, checks at 25 s, then
                                // every 20 s plus request time, so the last comes no earlier than
                                // 25 + 24 × 20 = 505 s.
                                if (order.getCount() == 25) {
                                    pendingOrders.remove(i);
                                    i--;
                                }
                            }
                            // The thread ends once the list is empty; the next checkOrder then
                            // starts a fresh one.
                            if (pendingOrders.size() != 0) {
                                try {
                                    Thread.sleep(20000);
                                    isToStart = true;
                                } catch (InterruptedException e) {
                                    isToStart = false;
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }

                        } else {
                            isToStart = true;
                        }
                    }
                }
            }).start();
        }
    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    public boolean isInited() {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    //登陆
    public void login() {
        // Before init, login only runs initSDK with the stored activity and returns; a second
        // login call is needed to start the real login.
        if (!isInited()) {
            this.initSDK(context);
            return;
        }
        state = SDKState.StateLogin;

        // MelreDor.Login reports back through this listener; authdata is handed to MLSDK only from
        // onSuccess.
        MelreDor.Login(context, new OnLoginListener() {
            @Override
            public void onSuccess(JSONObject mlResult) {
                try {
                    state = SDKState.StateLogined;
                    String loginType = mlResult.optString("loginType");
                    Map<String, String> authdata = new HashMap<String, String>();

                    // weixin and douyin logins pass an auth code. A douyin login with a vChannelId
                    // longer than 3 chars sends vChannelId and platform instead of solnomex.
                    if ("weixin".equals(loginType) || "douyin".equals(loginType)) {
                        String code = mlResult.optString("code");
                        String solnomex = mlResult.optString("solnomex");
                        authdata.put("code", code);
                        MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
                        if ("douyin".equals(loginType) &&
                                sdkParams != null && sdkParams.contains("vChannelId")
                                && sdkParams.getString("vChannelId").length() > 3) {
                            String vChannelId = sdkParams.getString("vChannelId");
                            authdata.put("vChannelId", vChannelId);
                            authdata.put("platform", loginType);
                        } else {
                            authdata.put("solnomex", solnomex);
                        }
                    } else {
                        // A missing "userToken" throws here; state is already StateLogined but no
                        // result reaches MLSDK.
                        String token = mlResult.getString("userToken");
                        authdata.put("userToken", token);
                        authdata.put("solnomex", "solnomex");
                    }

                    MLSDK.getInstance().onResult(4, "Login success");
                    MLSDK.getInstance().onLoginResult(authdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code) {
                // state is not reset, so it keeps the StateLogin value set before the call.
                MLSDK.getInstance().onResult(5, "Login fail");
            }
        });

    }

    public void loginResponse(String json) {
        try {
            JSONObject authResponse = new JSONObject(json);
            int newReg = authResponse.optInt("regFlag");
            channel_UserId = authResponse.optString("userId");
            // 0:是老用户，1新用户
            Log.d("MLSDK", "Register:" + newReg);

            // With AppLog active, a new user gets today's day stored as registerTime (read by
            // dealPayResult), an AppLog user id and register events.
            if (isContainTouTiao) {
                if (newReg == 1) {
                    int regTime = getCurDayDate(System.currentTimeMillis());
                    preferences.edit().putInt("registerTime", regTime).commit();
                    AppLog.setUserUniqueID(channel_UserId);
                    GameReportHelper.onEventRegister("phone", true);
                    logEvent("logRegister", null);
                }
                // Any pending RequestTimeRunnable and earlier timer are cancelled before a
                // LoginTimeoutTask is scheduled 180 s out, so repeated logins leave one timer
                // running.
                if (timeRunnable != null) {
                    mainThreadHandler.removeCallbacks(timeRunnable);
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                LoginTimeoutTask task = new LoginTimeoutTask(this);
                timer = new Timer();
                timer.schedule(task, 180000);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout(int type) {
        if (!isLogined()) {
            return;
        }
        // Only type 1 resets state and notifies MLSDK; switchLogin passes 0, which leaves both
        // untouched before logging in again.
        if (type == 1) {
            state = SDKState.StateInited;
            MLSDK.getInstance().onLogout();
        }

    }

    public void toChannelPayExt(Activity context, MLPayParams param, Map extparams) {
        // Only places the order through MelreDorPay; confirmation polling happens separately in
        // checkOrder.
        MelreDorPay.getInstance().toGetOrder(context, param, extparams);
    }

    public void submitExtraData(MLUserExtraData extraData) {
        Log.d(TAG, "submitExtraData");
        // Only logs: the server name when present, otherwise the event, server and role from the
        // map.
        if (extraData.getServerName() != null
                && extraData.getServerName().length() > 0) {
            Log.d(TAG, "serverName:" + extraData.getServerName());
        } else {

            Map mapData = extraData.getMapUserExtraData();
            String event = (String) mapData.get("eventName");
            Log.d(TAG, "eventName:" + event);
            Log.d(TAG, "serviceId:" + (String) mapData.get("serverId"));

            Log.d(TAG, "roleId:" + (String) mapData.get("roleId"));
        }
    }

    /**
     * Runs from SixTTReporting.onPostExecute; on result 200 it stores the server's "Charge" as
     * this user's total, which dealPayResult later compares with the limit.
     */
    public void dealSixTTData(String result) {
        if (result == null || result == "") {
            return;
        }
        if (result == "null") {
            return;
        }
        try {
            JSONObject objresult = new JSONObject(result);
            int objcode = objresult.getInt("result");
            if (objcode == 200) {
                JSONObject data = objresult.getJSONObject("data");
                int curCharge = data.optInt("Charge");
                preferences.edit().putInt(channel_UserId, curCharge).commit();
                int leichongprice = getLeiChongPrice(MLSDK.getInstance().getBid());
                // Reports the held order once the fresh total reaches the limit from
                // getLeiChongPrice.
                if (curCharge >= leichongprice) {
                    ReportPay(jsonData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from RequestTTReporting.onPostExecute; any reply other than 200 leaves the flag empty,
     * so the next qualifying payment asks the server again.
     */
    public void dealTTData(String result) {
        if (result == null || result == "") {
            return;
        }
        if (result == "null") {
            return;
        }
        try {
            JSONObject objresult = new JSONObject(result);
            int objcode = objresult.getInt("result");
            if (objcode == 200) {
                JSONObject data = objresult.getJSONObject("data");
                // "IsDeduct" true stores "false", which makes dealPayResult report nothing for
                // later orders; false stores "true" and reports the waiting order.
                if (data.getBoolean("IsDeduct")) {
                    preferences.edit().putString("payReport", "false").commit();
                } else {
                    preferences.edit().putString("payReport", "true").commit();
                    if (jsonData == null) {
                        return;
                    }
                    ReportPay(jsonData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        // ExitRunnable is run on the main thread through MLSDK rather than on the calling thread.
        MLSDK.getInstance().runOnMainThread(new ExitRunnable(this));

    }

    public void realNameRegister(MLRealNameInfoListener recallBack) {
        if (recallBack == null) {
            Log.e(TAG, "realNameRegister fail:listener is null");
            return;
        }
        // Answers at once with true and 17, without any request.
        recallBack.onRealNameResult(true, 17);
    }

    public void initSDK(Activity activity, MLSDKParams sdkParams) {
        // The TapTap pair is stored only when both keys exist, and the private initSDK starts
        // TapTap only with a non-empty token.
        if (sdkParams != null && sdkParams.contains("taptap_clientId") &&
                sdkParams.contains("taptap_clientToken")) {
            taptap_clientId = sdkParams.getString("taptap_clientId");
            taptap_clientToken = sdkParams.getString("taptap_clientToken");
        }

        this.initSDK(activity);
    }
}
