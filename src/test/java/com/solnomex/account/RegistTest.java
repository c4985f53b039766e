package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.TextView;

import com.solnomex.stub.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    private static String vcodeText(AccountRegist r) {
        return ((TextView) view(r, "btn_getVcode")).getText().toString();
    }

    @Test
    @Config(shadows = RealSleepClock.class)
    public void secureRegistrationCountsDownSurvivesLeavingAndLogsIn() {
        String name = "safe" + System.nanoTime() % 100000;
        ActivityController<AccountRegist> first = Robolectric.buildActivity(AccountRegist.class).setup();
        AccountRegist regist = first.get();
        type(regist, "edt_account_name", name);
        click(regist, "btn_getVcode");
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(vcodeText(regist), vcodeText(regist).matches("5\\d秒后重发"));

        // leave the screen and come back: the countdown goes on where it was
        first.pause().stop().destroy();
        AccountRegist again = Robolectric.buildActivity(AccountRegist.class).setup().get();
        waitUntil(() -> vcodeText(again).matches("5\\d秒后重发"));
        assertTrue(again.bGeting);
        regist.leftTimes = 0;

        type(again, "edt_account_name", name);
        type(again, "edt_account_pw", "secret1");
        type(again, "edt_account_vcode", GameServer.lastCode(name));
        click(again, "ml_account_btn_sel_service");
        click(again, "btn_account_reg");
        waitUntil(again::isFinishing);
        again.leftTimes = 0;
        Login login = next(again, Login.class);
        assertTrue(login.isFinishing());
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).contains("\"userName\":\"" + name + "\""));
        assertEquals("secret1", GameServer.accountField(name, "password"));
    }

    @Test
    public void fastRegistrationLogsInUnlessLimited() {
        GameServer.config().put("litmitFastRegister", "true");
        com.melredor.sdk.MLSDK.getInstance().setCache("litmitFastRegister", "true");
        GeneralRegist limited = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        assertTrue(limited.isFinishing());
        next(limited, AccountRegist.class);

        com.melredor.sdk.MLSDK.getInstance().setCache("litmitFastRegister", "false");
        GameServer.config().put("litmitFastRegister", "false");
        String name = "fast" + System.nanoTime() % 100000;
        GeneralRegist regist = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        type(regist, "edt_general_name", name);
        type(regist, "edt_general_pw", "pw12345");
        click(regist, "ml_general_btn_sel_service");
        click(regist, "btn_general_reg");
        waitUntil(regist::isFinishing);
        Login login = next(regist, Login.class);
        assertTrue(login.isFinishing());
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).contains("\"userName\":\"" + name + "\""));
        assertEquals("pw12345", GameServer.accountField(name, "password"));
    }
}
