/*
 * Static entry point for account login. Login filters out repeat or overlapping calls, then reads
 * the cached refresh token. A missing or short token opens the Login activity. Otherwise autoLogin
 * shows a cancelable loading dialog for 1500 ms, then requestLogin posts the token on a background
 * thread. Success caches the new token and calls the listener; failure opens the Login activity.
 * The static fields autoLogin, isAutoLogining, loadingDialog and loginCallBack are the state these
 * methods share with AutoLoginThread.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDor{

    /**
     * Created lazily by getInstance; none of the static methods here read it.
     */
    private static MelreDor instance;
    /**
     * Replaced on each call Login accepts, and read by requestLogin and by AutoLoginThread through
     * getLoginCallback.
     */
    static OnLoginListener loginCallBack;

    /**
     * True when the cached token looked usable; requestLogin does nothing while it is false, and
     * the dialog's cancel button clears it.
     */
    static volatile boolean autoLogin;
    /**
     * True only while requestLogin's request is in flight. It is written on the worker thread and
     * read on the main thread, hence volatile.
     */
    static volatile boolean isAutoLogining;
    static Dialog loadingDialog;

    /**
     * Starts at 0, so the first isFastClick call is not treated as a repeat.
     */
    private static long lastClickTime = 0;


    public static MelreDor getInstance() {
        if (instance == null) {
            instance = new MelreDor();
        }
        return instance;
    }

    /**
     * Guards run in this order: null activity, auto-login in progress or its loading dialog
     * showing, login screen already on top, then a repeat call within 1000 ms. isFastClick comes last because it records the call
     * time, so calls rejected earlier do not restart its window.
     */
    public static void Login(final Activity activity, OnLoginListener cb) {
        if (activity == null) {
            Log.e("MLSDK", "MGame login activity is null");
            return;
        }

        if(isAutoLogining)
            return;
        if(loadingDialog != null && loadingDialog.isShowing())
            return;
        if(isTopActivity())
            return;
        if(isFastClick())
            return;
        Log.d("Login_ML", "MelreDor = Login");

        loginCallBack = cb;
        // The token is read from the SDK cache, not from getPreferences.
        String refreshToken =  MLSDK.getInstance().getCache("MLRefreshToken");

        Log.d("MLSDK", "MLRefreshToken stored:" + (refreshToken != null && refreshToken.length() > 0));
        // Tokens of five characters or fewer count as absent: "abcde" opens the login screen,
        // while a six-character token goes to autoLogin.
        if(refreshToken == null || (refreshToken.length() <= 5))
        {
            autoLogin = false;
            startActivity(activity);
        }
        else {
            autoLogin = true;
            autoLogin(activity);
        }

    }


    //request login to server
    static void requestLogin(final Activity activity) {


        // Network work runs off the caller's thread. If the user cancels the dialog during the
        // 1500 ms wait, autoLogin is already false and this thread exits without sending.
        new Thread() {
            @Override
            public void run() {
                LogUtil.d("show login autoLogin ..." + autoLogin);
                if (autoLogin) {
                    // Set before sending, so Login rejects new calls until one of the outcome
                    // branches below clears it.
                    isAutoLogining = true;
                    Map<String, String> reqParams = new HashMap<String, String>();
                    reqParams.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));

                    // Re-read from the cache rather than taken from Login, so the value sent is
                    // whatever is cached when the thread runs.
                    String refreshToken =  MLSDK.getInstance().getCache("MLRefreshToken");

                    reqParams.put("refreshToken", refreshToken);
                    Map<String, String> header = MLHttpUtils.getHeaderParams();
                    String sign = MLHttpUtils.Sign(reqParams, header, MLSDK.getInstance().getAppKey());
                    header.put("X-App-Sign", sign);
                    boolean sent = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/AutoLogin", reqParams, header);
                    LogUtil.d("show login flag ..." + sent);
                    LogUtil.d("show login result ..." + HttpProxy.getResult());
                    if (sent) {
                        try {
                            JSONObject result = new JSONObject(HttpProxy.getResult());
                            Map<String, String> data = new HashMap<String, String>();
                            if (result.getInt("result") == 200) {

                                JSONObject datainfo = result.getJSONObject("data");
                                // optString does not throw when the key is missing; the cache is
                                // then overwritten with an empty value, and the next Login opens
                                // the login screen.
                                String newRefreshToken = datainfo.optString("refreshToken");
                                // Cleared before the callback, so code running inside onSuccess
                                // sees auto-login as finished.
                                isAutoLogining = false;
                                datainfo.put("solnomex", "solnomex");
                                MLSDK.getInstance().setCache("MLRefreshToken",newRefreshToken);
                                if (loginCallBack != null)
                                    loginCallBack.onSuccess(datainfo);
                            } else {
                                // Each failure branch clears the in-flight flag, then falls back
                                // to the login screen.
                                isAutoLogining = false;
                                startActivity(activity);
                            }
                        } catch (JSONException e) {
                            isAutoLogining = false;
                            e.printStackTrace();
                            startActivity(activity);
                        }
                    } else {

                        isAutoLogining = false;
                        startActivity(activity);
                    }
                }
            }
        }.start();

    }

    //start login UI Activity
    static void startActivity(final Activity activity) {
        // Posted to the UI thread because requestLogin and AutoLoginThread call this from worker
        // threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Login.class);
                // SINGLE_TOP prevents a second Login instance when one is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    public static void autoLogin(final Activity activity) {
        // Reset first, so the cancel button can open the login screen until requestLogin starts.
        isAutoLogining = false;
        MLSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = LoadingDialog.createLoadingDialog(activity,
                        activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")),
                        activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6")),
                        new View.OnClickListener() {
                            // Cancel only falls back to manual login if no request is in flight;
                            // clearing autoLogin also stops the pending requestLogin.
                            public void onClick(View v) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (!isAutoLogining) {
                                    autoLogin = false;
                                    startActivity(activity);
                                }
                            }
                        }
                );
                loadingDialog.show();
                // Built inside the main-thread runnable, so this Handler posts to the main looper.
                // After 1500 ms the dialog is dismissed, then the request starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        requestLogin(activity);
                    }
                }, 1500);
            }
        });

    }

    public static OnLoginListener getLoginCallback() {
        return loginCallBack;
    }

    static SharedPreferences getPreferences() {
        // The same "AccountInfo" file that MotifyPassword writes to.
        return MLSDK.getInstance().getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
    }

    /**
     * Calls at 5000 and 5600 ms make the second a repeat; a call at 6800 ms is 1200 ms later, so
     * it passes. Because the time is recorded even on rejected calls, steady rapid calls keep
     * being rejected.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 1000) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    private static boolean isTopActivity()
    {

        boolean isTop = false;
        // Without an SDK context, the login screen is reported as not on top.
        if(MLSDK.getInstance().getContext() == null)
            return isTop;
        ActivityManager  activityManager = (ActivityManager) MLSDK.getInstance().getContext().getSystemService( Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        final ComponentName topActivity = tasks.get(0).topActivity;
        String classname = "com.solnomex.account.Login";
        Log.d("classname", "isTopActivity = " + topActivity.getClassName());
        // This is a substring match, so any class name containing "com.solnomex.account.Login"
        // counts as on top.
        isTop = topActivity.getClassName().contains(classname);
        Log.d("classname", "isTop = " + isTop);
        return isTop;
    }

}
