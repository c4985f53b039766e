/*
 * Dialog button handler that opens NetMessageActivity on the privacy policy page, passing the page
 * URL and a fixed title as extras.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;

final class PrivacyPolicyClickListener implements DialogInterface.OnClickListener {
    final Context context;
    PrivacyPolicyClickListener(Context context){
        this.context=context;
    }
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, NetMessageActivity.class);
        // With service URL U and channel 5 this gives U/v3/uc/privacy?channelId=5&bar=0.
        String url = MLPropertiesUtils.getMainServiceUrl() + "/v3/uc/privacy?channelId=" + MLPropertiesUtils.getMainChannel()+"&bar=0";
        intent.putExtra("url", url);
        intent.putExtra("title", "隐私政策");
        context.startActivity(intent);
    }
}
