/*
 * Keeps one ball holder in a static slot. get returns that holder only when asked for the same
 * activity; otherwise it replaces the holder, so the ball of an earlier activity can no longer be
 * reached here. add builds the view once and adds it to the content view at the start edge,
 * centred vertically.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating ball of one activity: add() puts it on the activity's content view once.
 */
public class FloatingView {
    private static FloatingView instance;
    private final Activity activity;
    private FloatingMagnetView magnetView;
    /**
     * Kept so that a listener set before add() still reaches the view that add builds.
     */
    private MLFloatClickListener clickListener;

    private FloatingView(Activity activity) {
        this.activity = activity;
    }

    public static synchronized FloatingView get(Activity activity) {
        // Activities are compared by identity, so even a recreated instance of the same activity
        // gets a new holder.
        if (instance == null || instance.activity != activity) {
            instance = new FloatingView(activity);
        }
        return instance;
    }

    public FloatingView add() {
        // Later calls leave the existing ball in place and add nothing.
        if (magnetView == null) {
            magnetView = new FloatingMagnetView(activity);
            magnetView.setMagnetClickListener(clickListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(magnetView, params);
        }
        return this;
    }

    public FloatingView listener(MLFloatClickListener listener) {
        this.clickListener = listener;
        if (magnetView != null) {
            magnetView.setMagnetClickListener(listener);
        }
        return this;
    }

    /** The ball, or null before add(). */
    public FloatingMagnetView getView() {
        return magnetView;
    }
}
