/*
 * Registers new accounts through both screens reached from the login screen's register link and
 * checks that each ends with the game told of one login and the stub holding the password. With
 * litmitFastRegister set true the link opens secure registration, with a code and a countdown;
 * without it, fast registration. Names carry a nanoTime suffix so runs don't collide with accounts
 * on the stub.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.solnomex.stub.GameServer;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: secure registration (code + countdown) and fast registration, each ending logged in. */
public class RegistTest extends AccountTestBase {

    /** The countdown thread sleeps for real (Robolectric would only move its clock on). */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try { Thread.sleep(ms); } catch (InterruptedException e) { }
        }
    }

    /**
     * During the countdown the get-code button shows the seconds left.
     */
    private static String vcodeText(AccountRegist r) {
        return ((TextView) view(r, "btn_getVcode")).getText().toString();
    }

    @Test
    @Config(shadows = RealSleepClock.class)
    public void secureRegistrationCountsDownSurvivesLeavingAndLogsIn() {
        // the server limits fast registration: Login's link opens secure registration
        GameServer.config().put("litmitFastRegister", "true");
        MLSDK.getInstance().setCache("litmitFastRegister", "true");
        // nanoTime modulo 100000 gives a suffix of at most five digits.
        String name = "safe" + System.nanoTime() % 100000;
        Login login = openLogin();
        click(login, "btn_toregist");
        AccountRegist regist = next(login, AccountRegist.class);
        type(regist, "edt_account_name", name);
        click(regist, "btn_getVcode");
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Right after sending, the button reads 50 to 59 seconds until resend, so the countdown
        // starts near 60.
        assertTrue(vcodeText(regist), vcodeText(regist).matches("5\\d秒后重发"));

        // leave the screen and come back: the countdown goes on where it was
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(regist);
        // The new instance picks up the same countdown: its button also reads 5x seconds and
        // bGeting is true.
        AccountRegist again = Robolectric.buildActivity(AccountRegist.class).setup().get();
        waitUntil(() -> vcodeText(again).matches("5\\d秒后重发"));
        assertTrue(again.bGeting);
        regist.leftTimes = 0;

        type(again, "edt_account_name", name);
        type(again, "edt_account_pw", "secret1");
        type(again, "edt_account_vcode", GameServer.lastCode(name));
        // The agreement box must be ticked before registering.
        click(again, "ml_account_btn_sel_service");
        click(again, "btn_account_reg");
        waitUntil(again::isFinishing);
        again.leftTimes = 0;
        // The Login screen started after registration is already finishing when built, so control
        // returns to the game, not to Login.
        assertTrue(next(again, Login.class).isFinishing());
        waitGameLogins(1);
        assertEquals(GameServer.accessTokenOf(name), MLSDK.getInstance().getAccessToken());
        assertEquals("secret1", GameServer.accountField(name, "password"));
    }

    @Test
    public void fastRegistrationLogsIn() {
        String name = "fast" + System.nanoTime() % 100000;
        Login login = openLogin();
        click(login, "btn_toregist");
        GeneralRegist regist = next(login, GeneralRegist.class);
        type(regist, "edt_general_name", name);
        type(regist, "edt_general_pw", "pw12345");
        click(regist, "ml_general_btn_sel_service");
        click(regist, "btn_general_reg");
        waitUntil(regist::isFinishing);
        assertTrue(next(regist, Login.class).isFinishing());
        waitGameLogins(1);
        assertEquals(GameServer.accessTokenOf(name), MLSDK.getInstance().getAccessToken());
        assertEquals("pw12345", GameServer.accountField(name, "password"));
    }
}
