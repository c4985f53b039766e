/*
 * Base Activity that keeps the font scale at 1 so the user's system font size does not change
 * layouts, keeps the window full-screen with the navigation bar hidden, and hides the soft
 * keyboard when a touch-down lands outside the focused EditText. attachBaseContext forces the
 * scale for the first context and onConfigurationChanged for later configuration changes. onCreate
 * sets the full-screen flags before super.onCreate and installs FullScreenUiListener to react when
 * the system bars reappear.
 */
package com.melredor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MLBaseActivity extends Activity {


    /**
     * Sets fontScale to 1 on the resources' configuration and builds a context from it, so sp text
     * sizes render as if the user's font scale were 1.0.
     */
    private Context getConfigurationContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1f;
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(getConfigurationContext(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so moves and lifts never trigger hiding. Every event is
        // still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (this.isShouldHideKeyboard(v, ev)) {
                this.hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void hideBottomUIMenu() {
        if (this.getWindow() == null) {
            return;
        }
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799;
        // The flag set applied depends on API level and is written to the decor view.
        this.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    // 点击位置在输入框之外时返回true
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        try {
            // Only a focused EditText counts. The comparisons are strict: with left 100 and width
            // 200, x=150 returns false (keep the keyboard) while x=100 returns true (hide it).
            if (v != null && v instanceof EditText) {
                int[] location = new int[]{0, 0};
                v.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void hideKeyboard(IBinder token) {
        // A null token, meaning no focused view, is skipped. HIDE_NOT_ALWAYS leaves a keyboard
        // open that the user opened explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            // Changes the incoming configuration before super sees it.
            newConfig.fontScale = 1;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Exceptions are swallowed so a failure in window setup never stops the activity from
        // being created.
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideBottomUIMenu();
            View rootView = this.getWindow().getDecorView();
            rootView.setOnSystemUiVisibilityChangeListener(new FullScreenUiListener(this.getWindow()));
        } catch (Exception e) {

        }
        super.onCreate(savedInstanceState);
    }

}
