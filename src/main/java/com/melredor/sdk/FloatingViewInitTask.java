/*
 * Decides at run time whether to show the SDK's floating ball and, if so, adds it and wires
 * FloatingClickListener to it. The decision reads two cached flags through MLSDK.getCache and the
 * emulator check.
 */
package com.melredor.sdk;

import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.EmulatorUtils;

final class FloatingViewInitTask implements Runnable {

    final MLSDK sdk;

    FloatingViewInitTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        boolean isEmu = EmulatorUtils.isEmulator(MLSDK.getInstance().getContext());
        LogUtil.d("isEmulator:" + isEmu);
        String slShowFloat = sdk.getCache("showFloat@SL");
        String mlShowFloat = sdk.getCache("showFloat@ML");
        LogUtil.d("mlShowFloatView:" + mlShowFloat);
        boolean isMlShow = mlShowFloat.equalsIgnoreCase("true");
        LogUtil.d("isMlShow:" + isMlShow + "  showFloatView:" + slShowFloat);
        // Shown only off emulators, and when either flag reads "true" in any letter case. For
        // example, SL "TRUE" with ML "false" on a phone shows the ball.
        if(isEmu == false && (slShowFloat.equalsIgnoreCase("true") || isMlShow)) {
            FloatingView.get(sdk.getContext()).add();
            // The listener is attached after add, on the instance FloatingView.get returns for the
            // same activity.
            FloatingView.get(sdk.getContext()).listener(new FloatingClickListener(this));
        }
    }
}
