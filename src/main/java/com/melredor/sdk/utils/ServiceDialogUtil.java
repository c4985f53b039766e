/*
 * Shows the privacy agreement dialog and a follow-up tip dialog, both built with
 * PrivacyCustomDialog.Builder and centered in their window. showServiceDialog sets the agree and
 * reject listeners, which get the caller's callback, plus three link listeners.
 * showConfirmTipDialog sets retry and decline listeners that also get the callback. Any exception
 * while creating or showing either dialog is printed and swallowed, so no dialog appears.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melredor.sdk.ball.utils.SystemUtils;
import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.privacyUtil.PrivacyCustomDialog;
import com.melredor.sdk.privacyUtil.PrivacyCustomDialog.Builder;

public class ServiceDialogUtil {
    static SharedPreferences prefs ;

    //提示需要同意服务条款才能继续游戏的Dialog
    static void showConfirmTipDialog(Context context, ICallBack callback) {
        // The title and message are Unicode-escaped string literals.
        Builder builder = new PrivacyCustomDialog.Builder(context, null, "\u6e29\u99a8\u63d0\u793a",
                "\u4f60\u9700\u8981\u540c\u610f\u670d\u52a1\u6761\u6b3e\uff0c\u9690\u79c1\u653f\u7b56\u53ca\u6570\u636e\u6743\u9650\u7684\u58f0\u660e\u624d\u80fd\u7ee7\u7eed\u6e38\u620f");
        builder.setPositiveButton(new RetryServiceDialogListener(context, callback), new ServiceDeclineListener(callback),
                new NoopClickListener(), new IgnoreClickListener());
        try {
            PrivacyCustomDialog dialog = builder.createCommon();
            Window dialogWindow;
            // Portrait uses the full width; landscape uses 400 dp, converted by
            // SystemUtils.dip2px.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialogWindow = dialog.getWindow();
            } else {
                dialog.getWindow().setLayout(SystemUtils.dip2px(context, 400.0F), WindowManager.LayoutParams.WRAP_CONTENT);
                dialogWindow = dialog.getWindow();
            }
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showServiceDialog(Context context, ICallBack callback) {

        if(context == null) return;

        // Properties are loaded only when they have not been read yet, which a null main service
        // URL signals.
        if(MLPropertiesUtils.getMainServiceUrl() == null){
            MLPropertiesUtils.initProperties(context);
        }

        // Reassigned on every call from the "AccountVists" private preferences file.
        prefs = context.getSharedPreferences(
                "AccountVists", Context.MODE_PRIVATE);
        //弹出隐私协议Dialog
        Builder builder = new PrivacyCustomDialog.Builder(context);
        builder.setPositiveButton(new ServiceAgreeListener(callback), new ServiceRejectListener(context, callback),
                new ServiceAgreementClickListener(context), new PrivacyPolicyClickListener(context),
                new KidsPrivacyClickListener(context));
        try {
            PrivacyCustomDialog dialog  = builder.createCommon();

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
