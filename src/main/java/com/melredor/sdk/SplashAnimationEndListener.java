/*
 * Animation listener that calls SplashActivity.onAnimationFinished when the splash animation ends.
 * Start and repeat events are ignored, so the hand-off happens once per finished animation.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

final class SplashAnimationEndListener implements Animation.AnimationListener {

    final SplashActivity splashActivity;

    SplashAnimationEndListener(SplashActivity activity) {
        super();
        splashActivity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        SplashActivity.onAnimationFinished(splashActivity);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
