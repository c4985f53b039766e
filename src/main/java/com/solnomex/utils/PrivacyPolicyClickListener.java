/*
 * Dialog click listener that opens the privacy policy page in NetMessageActivity; it ignores which
 * button was pressed and leaves the dialog open.
 */
package com.solnomex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class PrivacyPolicyClickListener implements DialogInterface.OnClickListener {
    PrivacyPolicyClickListener(Context context) {
        this.context = context;
    }

    final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.context, NetMessageActivity.class);
        // Address is the main service URL plus "/v3/uc/privacy", with the main channel as
        // channelId and bar=0, read at click time.
        intent.putExtra("url", MLPropertiesUtils.getMainServiceUrl() + "/v3/uc/privacy?channelId=" + MLPropertiesUtils.getMainChannel() + "&bar=0");
        intent.putExtra("title", "隐私政策");
        this.context.startActivity(intent);
    }
}
