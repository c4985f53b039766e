package com.melredor.sdk.plugin;

import android.app.Activity;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.solnomex.ManweiSDK;

import java.util.Map;

/**
 * Pay facade joined to the channel SDK: the order request goes through ManweiSDK.toChannelPayExt,
 * the channel pay of an ordered product is ManweiSDK's order polling.
 */
public class UMLPay {
    public void pay(MLPayParams params) {
        ManweiSDK.getInstance().checkOrder(params);
    }

    public void toChannelPayExt(Activity activity, MLPayParams params, Map extParams) {
        ManweiSDK.getInstance().toChannelPayExt(activity, params, extParams);
    }
}
