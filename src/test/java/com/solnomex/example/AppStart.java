package com.solnomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.sdk.SplashActivity;
import com.solnomex.shxml.R;
import com.solnomex.stub.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts the launcher activity under Robolectric against the game-server
 * stand-in, agrees to the service dialog and the permission dialog, and prints each screen, dialog,
 * toast and what the example game is told. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer.start();
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        show(splash);
        idle(2000);
        Activity consent = follow(splash);
        show(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(0);
        show(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(0);
        GameActivity game = (GameActivity) follow(consent);
        for (int i = 0; i < 100 && game.log.isEmpty(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[app] " + (game.log.isEmpty() ? "the game got no init result" : "game running"));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        show(activity);
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(Dialog dialog) {
        System.out.println("[dialog]");
        texts(dialog.getWindow().getDecorView(), "  ");
    }

    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
