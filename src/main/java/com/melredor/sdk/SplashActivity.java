/*
 * A launcher that fades its layout in over FADE_MILLIS, then opens MLSplashActivity and finishes
 * itself.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.solnomex.utils.ResourceHelper;

/**
 * Launcher: fades the splash in, then hands over to MLSplashActivity (consent and the game).
 */
public class SplashActivity extends Activity {

    /**
     * The fade length in milliseconds; 1500 is 1.5 seconds.
     */
    static final long FADE_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = View.inflate(this, ResourceHelper.getIdentifier(this, "R.layout.activity_splash"), null);
        setContentView(splash);
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(FADE_MILLIS);
        fade.setAnimationListener(new SplashFadeAnimationListener(this));
        splash.startAnimation(fade);
    }

    static void onAnimationFinished(SplashActivity activity) {
        // If the activity is already finishing when the fade ends, no new activity is started.
        if (activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, MLSplashActivity.class));
        activity.finish();
    }
}
