package com.melredor;

import android.widget.Toast;

import com.melredor.sdk.MLSDK;

/**
 * Tells the player to log in first when a pay starts without an access token.
 */
final class TokenMissingTipRunnable implements Runnable {

    final MelreDorPay pay;

    TokenMissingTipRunnable(MelreDorPay pay) {
        super();
        this.pay = pay;
    }

    @Override
    public final void run() {
        Toast.makeText(MLSDK.getInstance().getContext(), "登录已失效，请重新登录后再支付", Toast.LENGTH_SHORT).show();
    }
}
