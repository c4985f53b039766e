package com.melredor.sdk.solnomex;

import com.bytedance.applog.IOaidObserver;

/**
 * Keeps the device OAID once the event collector has read it.
 */
final class OaidListener implements IOaidObserver {

    final ManweiSDK sdk;

    OaidListener(ManweiSDK manweisdk) {
        super();
        sdk = manweisdk;
    }

    @Override
    public final void onOaidLoaded(IOaidObserver.Oaid oaid) {
        sdk.oaid = oaid;
    }
}
