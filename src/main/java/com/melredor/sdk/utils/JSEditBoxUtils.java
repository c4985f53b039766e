package com.melredor.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps a web page's input box above the soft keyboard in a full-screen activity: the content view
 * shrinks to the visible height while the keyboard is up.
 */
public class JSEditBoxUtils {
    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new JSEditBoxUtils(activity);
    }

    private JSEditBoxUtils(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (child != null) {
            child.getViewTreeObserver().addOnGlobalLayoutListener(new EditBoxLayoutListener(this));
        }
    }

    void handleGlobalLayout() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = child.getRootView().getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        // More than a quarter hidden: the keyboard is up.
        lp.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
