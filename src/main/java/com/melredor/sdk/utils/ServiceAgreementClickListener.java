/*
 * Dialog button handler that opens NetMessageActivity on the service agreement page, passing the
 * page URL and a fixed title as extras.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.melredor.NetMessageActivity;

final class ServiceAgreementClickListener implements DialogInterface.OnClickListener{
    final Context context;
    ServiceAgreementClickListener(Context context){
        this.context=context;
    }
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, NetMessageActivity.class);
        // With service URL U and channel 5 this gives U/v3/uc/agreement?channelId=5&bar=0.
        String url = MLPropertiesUtils.getMainServiceUrl() + "/v3/uc/agreement?channelId=" + MLPropertiesUtils.getMainChannel()+"&bar=0";
        intent.putExtra("url", url);
        intent.putExtra("title", "服务协议");
        // Logs the built URL under the MLSplashActivity tag before launching.
        Log.e("MLSplashActivity", "url:" + url);
        context.startActivity(intent);
    }
}
