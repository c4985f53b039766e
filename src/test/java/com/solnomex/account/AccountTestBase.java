package com.solnomex.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.solnomex.example.GameActivity;
import com.solnomex.stub.GameServer;
import com.solnomex.utils.MLSdkUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** The example game with the SDK inited, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    ActivityController<GameActivity> gameController;
    GameActivity game;

    @Before
    public void startGame() throws Exception {
        GameServer.start();
        GameServer.reset();
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        waitUntil(() -> game.log.size() > 0);
        MelreDor.isAutoLogining = false;
    }

    /** Taps come faster than a user's: forget the last one (the screens drop taps within 1 s). */
    static void forgetLastTap(Class<?> cls) {
        try {
            Field last = cls.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The game's login: the user facade, ManweiUser, ManweiSDK, MelreDor.Login. */
    void gameLogin() {
        forgetLastTap(MelreDor.class);
        game.login();
    }

    /** Waits until the game has been told n logins; gives the last VerifyChannel request. */
    Map<String, String> waitGameLogins(int n) {
        waitUntil(() -> game.log.stream().filter(l -> l.startsWith("onLoginResult userId=")).count() == n);
        return GameServer.lastParams("/v2/User/VerifyChannel");
    }

    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void click(Activity a, String id) {
        forgetLastTap(MLSdkUtils.class);
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** Starts the activity the given one started last (as the system would). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        if (it == null || !cls.getName().equals(it.getComponent().getClassName()))
            throw new AssertionError("started " + it);
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** The login screen as the game opens it without a saved token, agreement ticked. */
    Login openLogin() {
        MLSDK.getInstance().setCache("MLRefreshToken", "");
        gameLogin();
        Login login = next(game, Login.class);
        click(login, "ml_login_btn_sel_service");
        return login;
    }
}
