package com.melredor.sdk;

import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.EmulatorUtils;

final class FloatingViewInitTask implements Runnable {

    final MLSDK sdk;

    FloatingViewInitTask(MLSDK mlsdk) {
        super();
        sdk = mlsdk;
    }

    @Override
    public final void run() {
        boolean isEmu = EmulatorUtils.isEmulator(MLSDK.getInstance().getContext());
        LogUtil.d("isEmulator:" + isEmu);
        String val = sdk.getCache("showFloat@SL");
        String isShowFloat = sdk.getCache("showFloat@ML");
        LogUtil.d("mlShowFloatView:" + isShowFloat);
        boolean isMlShow = false;
        if(isShowFloat.equalsIgnoreCase("true")) {
            isMlShow = true;
        }
        LogUtil.d("isMlShow:" + isMlShow + "  showFloatView:" + val);
        if(isEmu == false && (val.equalsIgnoreCase("true") || isMlShow)) {
            FloatingView.get(sdk.getContext()).add();
            FloatingView.get(sdk.getContext()).listener(new FloatingClickListener(this));
        }
    }
}
