/*
 * Runs the example GameActivity against the local GameServer and checks SDK behaviour as the game
 * sees it. The areas covered are config load and refresh, init failure with a retry dialog, login
 * by refresh token with account switch and logout, role events, exit confirmation, a server exit
 * notice, and share through a plugin named in properties. setUp starts and resets the server
 * before each test, so accounts, config and recorded requests do not carry over. Results are read
 * from the game's log, from GameServer's recorded requests and from MLSDK's cache.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.melredor.MelreDorUser;
import com.melredor.sdk.solnomex.ManweiSDK;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.solnomex.example.GameActivity;
import com.solnomex.stub.GameServer;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2, 14, 15, 22, 25 through the example game. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Set by startGame or directly by a test; count reads its log.
     */
    private GameActivity game;

    @Before
    public void setUp() {
        GameServer.start();
        GameServer.reset();
    }

    /**
     * Up to 500 rounds, each moving the paused main looper 50 ms on and sleeping 20 ms of real
     * time so background HTTP threads can finish: at most 25 s of looper time and about 10 s of
     * real time. The condition is checked once more after the loop so a timeout fails with a
     * message. Other test classes share this helper.
     */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void startGame() {
        game = Robolectric.setupActivity(GameActivity.class);
        waitUntil(() -> game.log.contains("onResult 1 init success"));
    }

    /**
     * Counts log lines by prefix, so a first and a second login result can be told apart.
     */
    private long count(String prefix) {
        return game.log.stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    public void initLoadsConfigAndRefreshesIt() {
        GameServer.config().put("showFloat@SL", "true");
        startGame();
        // The server config value must reach the SDK cache under the same key.
        assertEquals("true", MLSDK.getInstance().getCache("showFloat@SL"));
        assertEquals("1008601", GameServer.lastParams("/v2/Sdk/Config").get("channelId"));
        assertTrue(MelreDorUser.getInstance().isSupport("login"));
        GameServer.config().put("showFloat@SL", "false");
        // Moves the main looper 60 s on so delayed work can run; the changed server value must
        // then reach the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> MLSDK.getInstance().getCache("showFloat@SL").equals("false"));
    }

    @Test
    public void failedInitOffersRetry() {
        // With config failing, init reports the failure and shows a dialog; clearing the failure
        // before the click lets the retry succeed.
        GameServer.failConfig(true);
        game = Robolectric.setupActivity(GameActivity.class);
        waitUntil(() -> game.log.contains("onResult 2 init fail"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败", shadowOf(dialog).getTitle().toString());
        GameServer.failConfig(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> game.log.contains("onResult 1 init success"));
    }

    @Test
    public void loginSwitchAndLogout() throws Exception {
        GameServer.addAccount("player1", "pass123");
        startGame();
        String token = GameServer.issueRefreshToken("player1");
        // With a refresh token in the cache, login completes with no input into the dialog.
        MLSDK.getInstance().setCache("MLRefreshToken", token);
        game.login();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The login dialog shows while the request runs and must be gone once the result arrives.
        waitUntil(() -> count("onLoginResult userId=") == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Login must replace the refresh token, and no log message may contain the old one.
        assertNotEquals(token, MLSDK.getInstance().getCache("MLRefreshToken"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
        assertEquals(GameServer.accessTokenOf("player1"), MLSDK.getInstance().getAccessToken());
        Thread.sleep(1100); // MelreDor.Login drops calls within a second
        game.switchAccount();
        waitUntil(() -> count("onLoginResult userId=") == 2);
        game.logout();
        waitUntil(() -> game.log.contains("onLogout"));
        // Logout must clear the user token, the access token and the plugin's logged-in flag.
        assertFalse(MLSDK.getInstance().getUToken().isSuc());
        assertNull(MLSDK.getInstance().getAccessToken());
        assertFalse(ManweiSDK.getInstance().isLogined());
    }

    @Test
    public void submitRoleSendsGameEvent() {
        startGame();
        game.submitRole("enterServer");
        // The request is recorded asynchronously, so the test waits for exactly one; the host and
        // roleId are then checked.
        waitUntil(() -> GameServer.requestCount("/gameEvent/enterServer") == 1);
        Map<String, Object> req = GameServer.requests("/gameEvent/enterServer").get(0);
        assertTrue(String.valueOf(req.get("host")).startsWith("gdsdk.mlgame.test"));
        assertEquals("1001", ((Map) req.get("params")).get("roleId"));
    }

    @Test
    public void exitConfirmEndsTheGame() {
        startGame();
        game.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // Confirming calls System.exit; this manager throws on checkExit so the test JVM survives,
        // allows every other permission, and the old manager is restored in finally.
        SecurityManager saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(saved);
        }
        // finish must still have been called whether or not exit threw.
        assertTrue(game.isFinishing());
    }

    @Test
    public void serverExitNoticeOnlyCloses() {
        startGame();
        // "exit": false in the notice JSON means its button only dismisses the dialog.
        GameServer.config().put("exitNotice", "{\"title\":\"停服维护\",\"message\":\"10点停服\",\"button\":\"知道了\",\"exit\":false}");
        // Moves the looper 60 s on so the changed config can be picked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Matches the title, since an earlier alert dialog could still be the latest.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "停服维护".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void shareThroughNamedPluginOnly() {
        startGame();
        game.share();
        assertTrue(game.log.contains("share not supported"));
        // The property names the plugin class; it is removed in finally so later tests see no
        // share plugin.
        MLPropertiesUtils.initProperties(game).setProperty("ML_PLUGIN_SHARE", FakeShare.class.getName());
        try {
            game.share();
        } finally {
            MLPropertiesUtils.initProperties(game).remove("ML_PLUGIN_SHARE");
        }
        assertEquals("一起来玩", FakeShare.shared.getTitle());
        assertTrue(game.log.contains("share sent"));
    }

    /**
     * Keeps the last params in a static field, so a value set by an earlier run in the same JVM
     * can remain.
     */
    public static class FakeShare implements MLShare {
        static MLShareParams shared;
        public boolean isSupportMethod(String method) { return "share".equals(method); }
        public void share(MLShareParams params) { shared = params; }
    }
}
