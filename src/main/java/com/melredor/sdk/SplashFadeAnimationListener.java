package com.melredor.sdk;

import android.view.animation.Animation;

final class SplashFadeAnimationListener implements android.view.animation.Animation.AnimationListener {

    final SplashActivity splashActivity;

    SplashFadeAnimationListener(SplashActivity splashactivity) {
        super();
        splashActivity = splashactivity;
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
