/*
 * Dialog button handler that opens NetMessageActivity on the kids privacy page, passing the page
 * URL and a fixed title as extras.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;

final class KidsPrivacyClickListener implements DialogInterface.OnClickListener {
    final Context context;
    KidsPrivacyClickListener(Context context){
        this.context=context;
    }
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, NetMessageActivity.class);
        // Built from MLPropertiesUtils: with service URL U and channel 5 this gives
        // U/v3/uc/privacy/kids?channelId=5&bar=0.
        String url = MLPropertiesUtils.getMainServiceUrl() + "/v3/uc/privacy/kids?channelId=" + MLPropertiesUtils.getMainChannel()+"&bar=0";
        intent.putExtra("url", url);
        intent.putExtra("title", "儿童隐私保护声明");
        context.startActivity(intent);
    }
}
