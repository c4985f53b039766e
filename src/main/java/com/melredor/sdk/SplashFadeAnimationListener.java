/*
 * Listener for the splash fade animation that calls SplashActivity.onAnimationFinished when it
 * ends. Start and repeat events are ignored, so the next step runs only once the fade completes.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

final class SplashFadeAnimationListener implements Animation.AnimationListener {

    final SplashActivity splashActivity;

    SplashFadeAnimationListener(SplashActivity activity) {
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
