/*
 * The game-facing singleton that drives startup and routes results back to the game. init stores
 * the activity, loads the settings and starts the first config request on executor. onInitConfig
 * then either builds the user and data-report plugins and schedules the periodic config task on
 * handler, or shows a retry/exit dialog. Results for the game go through runOnMainThread, so the
 * listener always runs on the main thread. The package-private fields are shared with the task
 * classes, which read the exit-dialog texts and the interval.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.melredor.MelreDorUser;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;
import com.solnomex.utils.ResourceHelper;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK singleton a game calls: settings, server config cache, plugins and the results the game
 * receives through its SDKListener.
 */
public class MLSDK {
    /**
     * This is also the log tag used by the plugin factory and the data-report facade.
     */
    public static final String TAG = "MLSDK";

    /** What the game registers to receive SDK results (called on the main thread). */
    public interface SDKListener {
        /** 1 init success, 2 init fail, 4 login success, 5 login fail. */
        void onResult(int code, String msg);

        void onLoginResult(MelreDorToken token);

        void onLogout();
    }

    /** A plugin's hook for the activity results the game forwards with onActivityResult. */
    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static MLSDK instance;

    /**
     * Set by init. While it is null, getContext and getApplication return null, the cache returns
     * "" or ignores writes, and isTopActivity returns false.
     */
    Activity activity;
    /**
     * Bound to the main looper. It runs posted results and the periodic config task, and each init
     * replaces it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool that starts threads as needed. It runs config requests, login verification and
     * game events, so these can overlap.
     */
    final Executor executor = Executors.newCachedThreadPool();
    /**
     * The delay in milliseconds before the first periodic config request; 60000 is one minute. It
     * is package-private, so classes in this package can read or change it.
     */
    long heartbeatInterval = 60000;
    /**
     * Shared with ShowExitDialogTask: showExitDialog writes the texts and the exit flag here
     * before posting that task.
     */
    boolean exitDialogShowing;
    boolean exitOnDismiss;
    String exitDialogTitle;
    String exitDialogMessage;
    String exitDialogButton;
    String lastExitNotice;

    private MLSDKParams sdkParams;
    /**
     * Set only through setAccessToken and cleared by onLogout.
     */
    private volatile String accessToken;
    /**
     * Volatile because onLoginResult writes it on an executor thread while the game may read it on
     * the main thread.
     */
    private volatile MelreDorToken uToken = new MelreDorToken();
    private SDKListener listener;
    private ActivityListener activityCallback;
    /**
     * Kept so that a later init can remove it from handler before scheduling a new one.
     */
    private PeriodicCacheTask periodicTask;

    public static synchronized MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    /**
     * Reads the settings, then fetches the server config; the plugins are made once the config is in
     * (HeartbeatRequestTask calls onInitConfig).
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        exitDialogShowing = false; // a dialog of an earlier activity is gone with it
        // A second init cancels the earlier periodic task, so only one timer chain is left
        // running.
        if (periodicTask != null) {
            handler.removeCallbacks(periodicTask);
            periodicTask = null;
        }
        Properties settings = MLPropertiesUtils.initProperties(activity);
        // Settings that cannot be read go straight to the failure path, with no network request.
        if (settings == null) {
            onInitConfig(false);
            return;
        }
        sdkParams = new MLSDKParams(settings);
        // INIT marks this as the startup request, unlike the "" argument that onTimerTick passes.
        new HeartbeatRequestTask(this).executeOnExecutor(executor, HeartbeatRequestTask.INIT);
    }

    /** Init's second half: plugins and the periodic config request, or the retry/exit dialog. */
    void onInitConfig(boolean configLoaded) {
        if (!configLoaded) {
            // The game hears code 2 first. After that, the non-cancelable dialog leaves only retry
            // or exit.
            onResult(2, "init fail");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(text("ml_btn_init_title"));
            builder.setMessage(text("ml_btn_init_text"));
            builder.setPositiveButton(text("ml_btn_init_sure"), new InitRetryClickListener(this));
            builder.setNegativeButton(text("ml_btn_init_exit"), new ExitClickListener(this));
            builder.setCancelable(false);
            builder.show();
            return;
        }
        // The user plugin is set up before the data-report plugin; both are made by the plugin
        // factory from the stored activity.
        MelreDorUser.getInstance().init();
        MLDataReport.getInstance().init();
        periodicTask = new PeriodicCacheTask(this);
        // The first periodic request runs heartbeatInterval ms later, which is 60000 by default.
        handler.postDelayed(periodicTask, heartbeatInterval);
    }

    private String text(String name) {
        // Resolves the resource by name, for example ml_exit_title to R.string.ml_exit_title, then
        // reads it from the activity.
        return activity.getString(ResourceHelper.getIdentifier(activity, "R.string." + name));
    }

    /** The same config request as PeriodicCacheTask's (for the timer tasks). */
    static void onTimerTick(MLSDK sdk) {
        new HeartbeatRequestTask(sdk).executeOnExecutor(sdk.executor, "");
    }

    public void setSDKListener(SDKListener listener) {
        this.listener = listener;
    }

    public Activity getContext() {
        return activity;
    }

    public Application getApplication() {
        return activity == null ? null : activity.getApplication();
    }

    public MLSDKParams getSDKParams() {
        // Builds the params lazily when init has not done so. MLSDKParams turns null settings into
        // an empty set.
        if (sdkParams == null && activity != null) {
            sdkParams = new MLSDKParams(MLPropertiesUtils.initProperties(activity));
        }
        return sdkParams;
    }

    public int getCurrChannel() {
        return MLPropertiesUtils.getMainChannel();
    }

    public String getBid() {
        return MLPropertiesUtils.getProperty("ML_BID");
    }

    public String getAppKey() {
        return MLPropertiesUtils.getProperty("ML_APPKEY");
    }

    public String getPublicKey() {
        return MLPropertiesUtils.getProperty("ML_PUBLIC_KEY");
    }

    public String getMainURL() {
        return MLPropertiesUtils.getMainServiceUrl();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public MelreDorToken getUToken() {
        return uToken;
    }

    private SharedPreferences cache() {
        return activity == null ? null : activity.getSharedPreferences("ml_sdk_cache", Context.MODE_PRIVATE);
    }

    /** The cached value, "" when missing. */
    public String getCache(String key) {
        SharedPreferences prefs = cache();
        // Also returns "" while there is no activity.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void setCache(String key, String value) {
        SharedPreferences prefs = cache();
        if (prefs != null) {
            // A null value is stored as "", so getCache cannot tell it apart from a missing key.
            prefs.edit().putString(key, value == null ? "" : value).apply();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once and in order; from any other thread it is
        // queued on handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void showTips(String msg) {
        runOnMainThread(new ShowToastTask(this, msg));
    }

    /** Whether the top activity's class name contains the given name. */
    public boolean isTopActivity(String name) {
        if (activity == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().contains(name);
    }

    public String getAdVertisingID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns the device's ANDROID_ID, or "" when the system returns null.
        return id == null ? "" : id;
    }

    public void onResult(final int code, final String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        runOnMainThread(new Runnable() {
            public void run() {
                // The listener is read when the runnable runs, so a listener set in between still
                // receives this result.
                if (listener != null) {
                    listener.onResult(code, msg);
                }
            }
        });
    }

    /** Verifies the channel login with the server off the main thread, then tells the game. */
    public void onLoginResult(final Map authParams) {
        executor.execute(new Runnable() {
            public void run() {
                // auth talks to the server, so it runs on executor. Its token is stored before the
                // game is told.
                final MelreDorToken token = MelreDorVerify.auth(authParams);
                uToken = token;
                runOnMainThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onLoginResult(token);
                        }
                        // The floating ball is set up only after a successful login, on the main
                        // thread.
                        if (token.isSuc()) {
                            new FloatingViewInitTask(MLSDK.this).run();
                        }
                    }
                });
            }
        });
    }

    public void onLogout() {
        // Both tokens are cleared at once on the calling thread; only the listener call moves to
        // the main thread.
        accessToken = null;
        uToken = new MelreDorToken();
        Log.d(TAG, "onLogout");
        runOnMainThread(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    public void setActivityCallback(ActivityListener callback) {
        this.activityCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one callback is held, and a second setActivityCallback replaces the first. Without
        // one, results are dropped.
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The game's exit confirm: confirm ends the game. */
    public void showExitDialog() {
        if (activity == null) {
            return;
        }
        // All three texts come from string resources; the final true means the button ends the
        // game.
        showExitDialog(text("ml_exit_title"), text("ml_exit_message"), text("ml_exit_button"), true);
    }

    /** Shows an exit dialog with these texts; exit true: its button ends the game. */
    public void showExitDialog(String title, String message, String button, boolean exit) {
        // The texts go into shared fields before the task is posted, so a second call before the
        // task runs overwrites them.
        exitDialogTitle = title;
        exitDialogMessage = message;
        exitDialogButton = button;
        exitOnDismiss = exit;
        runOnMainThread(new ShowExitDialogTask(this));
    }

    /** Sends the game's role data as a game event to the gd host. */
    public void sendGameEvent(MLUserExtraData extraData) {
        // The event is sent on executor, off the calling thread.
        new SendGameEventTask(this).executeOnExecutor(executor, extraData);
    }
}
