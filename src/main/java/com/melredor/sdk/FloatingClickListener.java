/*
 * Click handler for the floating ball. It opens XFCenterActivity from the SDK's activity with no
 * transition animation and hides the ball's view.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.view.View;

import com.melredor.sdk.ball.FloatingMagnetView;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.MLFloatClickListener;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.log.LogUtil;

final class FloatingClickListener implements MLFloatClickListener {

    final FloatingViewInitTask parent;

    FloatingClickListener(FloatingViewInitTask parent) {
        super();
        this.parent = parent;
    }


    @Override
    public final void onClick(FloatingMagnetView magnetView) {
        LogUtil.d("onClick");
        parent.sdk.getContext().startActivity(new Intent(parent.sdk.getContext(), XFCenterActivity.class));
        // Zero for both animation resources turns off the enter and exit transitions.
        parent.sdk.getContext().overridePendingTransition(0, 0);
        // The ball is looked up again through FloatingView.get for the same activity and hidden
        // while the centre screen is open.
        FloatingView.get(parent.sdk.getContext()).getView().setVisibility(View.GONE);
    }
}
