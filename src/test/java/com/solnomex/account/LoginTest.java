/*
 * Opens the account login screen through the game and checks a password login with its saved
 * credentials, the refusals shown before and after a server request, the return to the login
 * screen when the saved refresh token is too short or refused, and the agreement and privacy web
 * pages. Every test runs against the GameServer stub as reset in startGame.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.melredor.sdk.MLSDK;
import com.solnomex.stub.GameServer;
import com.solnomex.utils.AESEncode;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the account login screen; a short or refused saved token. */
public class LoginTest extends AccountTestBase {

    @Test
    public void loginSavesEncryptedCredentialsAndCallsBack() throws Exception {
        GameServer.addAccount("tester", "secret1");
        Login login = openLogin();
        type(login, "edt_general_name", "tester");
        type(login, "edt_psw", "secret1");
        click(login, "btn_login");
        // The screen finishes before the game is told, so the wait for one game login follows.
        waitUntil(login::isFinishing);

        waitGameLogins(1);
        assertEquals(GameServer.accessTokenOf("tester"), MLSDK.getInstance().getAccessToken());
        String token = MLSDK.getInstance().getCache("MLRefreshToken");
        assertTrue(token.length() > 5);
        // "remember password" is on by default: saved AES-encrypted
        SharedPreferences prefs = login.getSharedPreferences("AccountInfo", 0);
        // The stored username is not the plain text yet decrypts back to it, and a string that is
        // not this cipher's output makes decrypt throw.
        assertNotEquals("tester", prefs.getString("username", ""));
        assertEquals("tester", new AESEncode().decrypt(prefs.getString("username", "")));
        assertEquals("secret1", new AESEncode().decrypt(prefs.getString("password", "")));
        assertThrows(Exception.class, () -> new AESEncode().decrypt("bm90IGFlcw=="));
    }

    @Test
    public void refusalsShowAgreementToastsAndServerMsg() {
        GameServer.addAccount("tester", "secret1");
        MLSDK.getInstance().setCache("MLRefreshToken", "");
        gameLogin();
        Login login = next(game, Login.class);
        // agreement not ticked: the agreement dialog, "agree" ticks it
        click(login, "btn_login");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(com.solnomex.shxml.R.id.btn_ok).performClick();
        assertFalse(agreement.isShowing());
        // The dialog's OK button is what sets serviceAgreed.
        assertTrue(login.serviceAgreed);

        // With no username, then with no password, login is refused locally with the two resource
        // toasts, in that order.
        click(login, "btn_login");
        assertEquals(login.getString(com.solnomex.shxml.R.string.ml_tt_login_2), ShadowToast.getTextOfLatestToast());
        type(login, "edt_general_name", "tester");
        click(login, "btn_login");
        assertEquals(login.getString(com.solnomex.shxml.R.string.ml_tt_login_3), ShadowToast.getTextOfLatestToast());

        type(login, "edt_psw", "wrong12");
        click(login, "btn_login");
        // A wrong password reaches the server: the game gets onResult 5 Login fail, the server's
        // message is toasted and the login screen stays open.
        waitUntil(() -> game.log.contains("onResult 5 Login fail"));
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void shortOrRefusedTokenOpensLoginScreen() {
        // abc opens the login screen with no AutoLogin request, as the single counted request
        // shows; the revoked token is sent, refused after a delay, and opens it too.
        MLSDK.getInstance().setCache("MLRefreshToken", "abc");
        gameLogin();
        next(game, Login.class);
        gameController.pause().resume(); // back in the game: login is not on top any more

        MLSDK.getInstance().setCache("MLRefreshToken", "revoked-token-123");
        gameLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        next(game, Login.class);
        // Only the init line is logged: neither refusal reported a login or a failure to the game.
        assertEquals("[onResult 1 init success]", game.log.toString());
        assertEquals(1, GameServer.requestCount("/v2/User/AutoLogin"));
    }

    @Test
    public void agreementAndPrivacyPagesOpenAndClose() {
        // Each link opens ServiceGame with the main URL plus /v3/uc/ and the page name, channelId
        // 1008601 and bar=0; the page's cancel button finishes it.
        Login login = openLogin();
        String[][] links = {{"ml_login_btn_sel_service_fw", "agreement"}, {"ml_login_btn_sel_service_pra", "privacy"}};
        for (String[] link : links) {
            click(login, link[0]);
            ServiceGame page = next(login, ServiceGame.class);
            assertEquals(MLSDK.getInstance().getMainURL() + "/v3/uc/" + link[1] + "?channelId=1008601&bar=0",
                    shadowOf((WebView) view(page, "service_webview")).getLastLoadedUrl());
            click(page, "ml_btn_service_cancel");
            assertTrue(page.isFinishing());
        }
    }
}
