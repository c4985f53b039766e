/*
 * Feeds WeChat and Douyin sign-in results into the SDK and checks that each reaches the game as a
 * login, with the channel code and channel name sent on VerifyChannel. The app path starts each
 * WeChat entry activity from a built message intent, the QR path drives the login screen's
 * listener by hand, and the Douyin path needs only the entry activity the login screen starts.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dalrano.douyinapi.DouYinEntryActivity;
import com.solnomex.stub.GameServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 12 and 13. The WeChat app and its QR sign-in service cannot run here: the test hands the
 * entry activities what WeChat sends (an OpenSDK message intent with a SendAuth response) and the
 * QR listener what the OpenSDK reports (onAuthGotQrcode / onAuthFinish).
 */
public class ThirdLoginTest extends AccountTestBase {

    @Test
    public void wechatAppCodeReachesLoginCallback() {
        // The entries are tried in turn, so round i expects i+1 logins in total and its own code.
        String[] entries = {"com.solnomex.shxml.wxapi.WXEntryActivity", "com.melredor.sdk.wxapi.WXEntryActivity"};
        openLogin();
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            SendAuth.Resp resp = new SendAuth.Resp();
            // The code varies with the class name's length, so each round's VerifyChannel request
            // can be told apart.
            resp.code = "wx-" + entry.length();
            Bundle b = new Bundle();
            resp.toBundle(b);
            b.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = game.getPackageName();
            args.targetClassName = entry;
            args.content = "weixin://sendresp";
            args.launchMode = 0;
            args.bundle = b;
            // Under Robolectric send only records a started activity; the entry is built from that
            // intent and must finish at once.
            MMessageActV2.send(game, args);
            Intent it = shadowOf(game).getNextStartedActivity();
            Activity wx = Robolectric.buildActivity(entryClass(entry), it).setup().get();
            assertTrue(wx.isFinishing());
            assertEquals(resp.code, waitGameLogins(i + 1).get("ch_code"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> entryClass(String name) {
        try { return (Class<? extends Activity>) Class.forName(name); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    @Test
    public void wechatQrCodeReachesLoginCallback() {
        Login login = openLogin();
        click(login, "btn_wx_login");
        // no WeChat app: the server signs the QR request
        waitUntil(() -> login.sha != null);
        // A set sha marks the signed reply; exactly one wechat request went out.
        assertEquals(1, GameServer.requestCount("/v2/api/1008601/wechat"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Any valid PNG bytes are enough; on receipt the QR panel becomes visible.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        login.mOAuthListener.onAuthGotQrcode("", png.toByteArray());
        assertEquals(View.VISIBLE, login.wxLinearLayout.getVisibility());

        // WechatAuth_Err_OK with a code finishes the login screen, hides the QR panel and sends
        // the code as ch_code with ch_solnomex wechat.
        login.mOAuthListener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "qr-code-1");
        waitUntil(login::isFinishing);
        assertEquals(View.GONE, login.wxLinearLayout.getVisibility());
        Map<String, String> verify = waitGameLogins(1);
        assertEquals("qr-code-1", verify.get("ch_code"));
        assertEquals("wechat", verify.get("ch_solnomex"));
    }

    @Test
    public void douyinCodeReachesLoginCallback() {
        Login login = openLogin();
        click(login, "btn_dy_login");
        // Opening the Douyin entry finishes both it and the login screen, and loginType douyin is
        // saved in AccountInfo.
        DouYinEntryActivity entry = next(login, DouYinEntryActivity.class);
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("douyin", waitGameLogins(1).get("ch_solnomex"));
        assertEquals("douyin", entry.getSharedPreferences("AccountInfo", 0).getString("loginType", null));
    }
}
