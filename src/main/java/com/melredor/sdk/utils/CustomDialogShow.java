package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog that keeps the game's immersive full screen (navigation bar hidden) while it shows.
 */
public class CustomDialogShow extends Dialog {
    static final int IMMERSIVE = 5894;

    public CustomDialogShow(Context context) {
        super(context);
        keepFullScreen(getWindow());
    }

    public CustomDialogShow(Context context, int theme) {
        super(context, theme);
        keepFullScreen(getWindow());
    }

    private static void keepFullScreen(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new WindowUiVisibilityListener(window));
        }
    }

    /** Puts the given dialog in immersive full screen and keeps it there. */
    public void setFullDialog(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.setSystemUiVisibility(IMMERSIVE);
        decor.setOnSystemUiVisibilityChangeListener(new DialogUiVisibilityListener(this, dialog));
    }
}
