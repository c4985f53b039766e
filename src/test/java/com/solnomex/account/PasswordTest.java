/*
 * Walks the find-password, SMS login and change-password screens against the GameServer stub,
 * reading verification codes from the stub instead of a phone. Find password keeps its countdown
 * running across a destroyed and rebuilt screen, and the test zeroes leftTimes once done with it.
 * The SMS test switches the register link to SMS login through the shared properties and switches
 * it back in finally.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.solnomex.shxml.R;
import com.solnomex.stub.GameServer;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: find password, SMS login, change password. */
public class PasswordTest extends AccountTestBase {

    @Test
    @Config(shadows = RegistTest.RealSleepClock.class)
    public void findPasswordSetsNewPasswordWithCode() {
        GameServer.addAccount("tester", "secret1");
        Login login = openLogin();
        click(login, "btn_forgetmm");
        FindPassword find = next(login, FindPassword.class);
        type(find, "edt_retrieve_username", "tester");
        click(find, "btn_getVcode");
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // leave during the countdown, open and close Change Password, come back: it goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(find);
        // The rebuilt screen still reports bGeting, so the running state outlives the destroyed
        // instance.
        find.leftTimes = 0;
        Robolectric.buildActivity(MotifyPassword.class).setup().destroy();
        find = Robolectric.buildActivity(FindPassword.class).setup().get();
        assertTrue(find.bGeting);
        // The rebuilt screen's fields start empty, so the username is typed again.
        type(find, "edt_retrieve_username", "tester");

        type(find, "edt_retrieve_pw", "newpass1");
        // With no code typed the submit is refused locally with ml_tt_login_11; 000000 then
        // reaches the server, is refused, and the screen stays open.
        click(find, "btn_retrieve_submit");
        assertEquals(find.getString(R.string.ml_tt_login_11), ShadowToast.getTextOfLatestToast());
        type(find, "edt_pw_vcode", "000000");
        click(find, "btn_retrieve_submit");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());

        // The stub's last code for tester is accepted: the screen finishes, the success toast
        // shows and the stub holds newpass1.
        type(find, "edt_pw_vcode", GameServer.lastCode("tester"));
        click(find, "btn_retrieve_submit");
        waitUntil(find::isFinishing);
        find.leftTimes = 0;
        assertEquals(find.getString(R.string.ml_tt_login_18), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", GameServer.accountField("tester", "password"));
    }

    @Test
    public void smsLoginWithPhoneCode() {
        // zhuanduanbao on: the login screen's link opens SMS login
        Properties settings = MLPropertiesUtils.initProperties(game);
        // Changing the shared properties changes what the login screen's register link opens;
        // finally turns the flag back off.
        settings.setProperty("zhuanduanbao", "true");
        try {
            Login login = openLogin();
            click(login, "btn_toregist");
            SmsLogin sms = next(login, SmsLogin.class);
            // A phone number serves as the username; its code is read back from the stub and the
            // login reaches the game like any other.
            type(sms, "edt_sms_username", "13800001111");
            click(sms, "sms_btn_getVcode");
            waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

            type(sms, "edt_sms_vcode", GameServer.lastCode("13800001111"));
            click(sms, "btn_sms_submit");
            waitUntil(sms::isFinishing);
            waitGameLogins(1);
            assertEquals(GameServer.accessTokenOf("13800001111"), MLSDK.getInstance().getAccessToken());
        } finally {
            settings.setProperty("zhuanduanbao", "false");
        }
    }

    @Test
    public void changePasswordOnServer() {
        GameServer.addAccount("tester", "secret1");
        // Opened directly, not through Login. Checks run in order: empty username and missing
        // passwords refused locally, a wrong old password refused by the server, then success,
        // which finishes the screen and sets the stub's password to secret2.
        MotifyPassword motify = Robolectric.buildActivity(MotifyPassword.class).setup().get();
        click(motify, "btn_setting_submit");
        assertEquals(motify.getString(R.string.ml_tt_login_14), ShadowToast.getTextOfLatestToast());
        type(motify, "edt_setting_username", "tester");
        click(motify, "btn_setting_submit");
        assertEquals(motify.getString(R.string.ml_tt_login_15), ShadowToast.getTextOfLatestToast());
        type(motify, "edt_setting_oldpw", "wrong12");
        type(motify, "edt_setting_newpw", "secret2");
        click(motify, "btn_setting_submit");
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(motify, "edt_setting_oldpw", "secret1");
        click(motify, "btn_setting_submit");
        waitUntil(motify::isFinishing);
        assertEquals(motify.getString(R.string.ml_tt_login_20), ShadowToast.getTextOfLatestToast());
        assertEquals("secret2", GameServer.accountField("tester", "password"));
    }
}
