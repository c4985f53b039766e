/*
 * A draggable floating ball. Touches are tracked in raw screen coordinates against the view's
 * position at ACTION_DOWN. Once the movement passes the touch slop, the gesture becomes a drag. On
 * release, a drag snaps to the nearer side edge, while a gesture that never dragged goes to
 * performClick, which forwards to the listener.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.solnomex.utils.ResourceHelper;

/**
 * The floating ball (layout ml_float_icon_view). It can be dragged and snaps to the nearer side
 * edge when released; a tap without a drag is a click.
 */
public class FloatingMagnetView extends FrameLayout {
    private MLFloatClickListener clickListener;
    /**
     * The system touch slop in pixels. The sum |dx| + |dy| must exceed it before a drag starts.
     */
    private final int touchSlop;
    /**
     * The finger and view positions at ACTION_DOWN; each move adds its offset to these.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public FloatingMagnetView(Context context) {
        super(context);
        inflate(context, ResourceHelper.getIdentifier(context, "R.layout.ml_float_icon_view"), this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setMagnetClickListener(MLFloatClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean performClick() {
        // Calls super first so the standard click handling runs, then calls the listener; the
        // method always reports the click as handled.
        super.performClick();
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once set, dragging stays true until the next ACTION_DOWN, so moving back inside
                // the slop does not cancel the drag.
                if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // For example, with the view at x = 100 and the finger 30 px to the right of
                    // where it went down, x becomes 130.
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // Clamps Y inside the parent; it is 0 when the ball is taller than the parent.
        float maxY = Math.max(0, parent.getHeight() - getHeight());
        setY(Math.min(Math.max(0, getY()), maxY));
        // The side is chosen by the ball's centre. With a parent 1080 wide and a ball 100 wide, x
        // = 400 gives a centre of 450 < 540, so the ball goes to 0; x = 600 sends it to 980.
        float x = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        animate().x(x).setDuration(200).start();
    }
}
