/*
 * Parses a JSON request, dispatches on its method and returns the answer as JSON text. UI work is
 * posted to the activity's main thread with runOnUiThread. Paste reads the clipboard and puts the
 * text in the answer. The loading dialog is kept in loadingDialog between calls.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.solnomex.utils.LoadingDialog;

import org.json.JSONObject;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the H5 page's requests (the JSON of a JS prompt) and answers {"code": 0 | -1, ...}:
 * {"method":"toast","msg"}, {"method":"loading","show":true|false,"msg"}, {"method":"copy","text"},
 * {"method":"paste"} (answer "data": the clipboard text).
 */
public class MLCoreV3Helper {
    final Activity context;
    Dialog loadingDialog;

    public MLCoreV3Helper(Activity context) {
        this.context = context;
    }

    /**
     * Clears the stored dialog reference so the next show request creates a new dialog.
     */
    static void resetLoading(MLCoreV3Helper helper) {
        helper.loadingDialog = null;
    }

    public String handle(String json) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(json);
            String method = request.optString("method");
            if ("toast".equals(method)) {
                context.runOnUiThread(new ShowHelperToastTask(this, request.optString("msg")));
            } else if ("loading".equals(method)) {
                if (request.optBoolean("show", true)) {
                    showLoading(request.optString("msg", "加载中..."));
                } else {
                    context.runOnUiThread(new DismissLoadingDialogTask(this));
                }
            } else if ("copy".equals(method)) {
                context.runOnUiThread(new CopyToClipboardTask(context, request.optString("text")));
            } else if ("paste".equals(method)) {
                answer.put("data", readClipboard());
            } else {
                // Unknown methods return at once, so the code 0 below is set only after a known
                // method.
                return answer.put("code", -1).put("msg", "unknown method: " + method).toString();
            }
            answer.put("code", 0);
        } catch (Exception e) {
            try {
                answer.put("code", -1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return answer.toString();
    }

    // Prompts arrive on the main thread, where the dialog is made.
    private void showLoading(String msg) {
        // While a dialog is stored, further show requests are ignored, so the first message stays
        // on screen.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(context, msg, null, null);
            loadingDialog.show();
        }
    }

    private String readClipboard() throws Exception {
        ClipboardTextReader reader = new ClipboardTextReader(context);
        // On the main thread the reader runs directly. From another thread it is queued on the
        // main thread and the caller waits up to 3 seconds, after which get throws a
        // TimeoutException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return reader.call();
        }
        FutureTask<String> task = new FutureTask<String>(reader);
        context.runOnUiThread(task);
        return task.get(3, TimeUnit.SECONDS);
    }
}
