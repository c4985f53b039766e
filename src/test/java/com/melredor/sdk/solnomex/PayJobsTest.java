/*
 * Drives the example GameActivity against the in-process GameServer stub to check token
 * verification, pay refusals, order polling, the purchase reports that follow a paid order, the
 * web pay page and the real-name form. setUp resets the stub, AppLog's recorded events and both
 * tap throttles, then waits for init before each test. login() seeds a refresh token so the game's
 * auto-login ends in a verified token, which the pay tests need before they pay. Helpers read the
 * latest toast after draining the main looper, count AppLog events by name, and wake the SDK's
 * sleeping poller threads so polling runs without real waits.
 */
package com.melredor.sdk.solnomex;

import static com.melredor.sdk.CoreJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.melredor.NetActivity;
import com.melredor.RealNameActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;
import com.solnomex.account.MelreDor;
import com.solnomex.example.GameActivity;
import com.solnomex.stub.GameServer;
import com.solnomex.utils.MLSdkUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 16-19: verify, pay, order polling, ad reports, web pay page, real name. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Built fresh in setUp; its log list is what the waits match callback lines such as
     * onLoginResult against.
     */
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // The assertions count requests and events from zero, so the stub and AppLog are reset on
        // every test, after start.
        GameServer.reset();
        AppLog.reset();
        // Robolectric keeps statics between tests and restarts its clock
        for (Class<?> c : new Class<?>[]{MelreDor.class, MLSdkUtils.class}) {
            Field last = c.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // -100000 puts the last tap far before the restarted clock, so the first tap of this
            // test is not dropped as a repeat.
            last.set(null, -100000L);
        }
        GameServer.addAccount("payer", "pass123");
        game = Robolectric.setupActivity(GameActivity.class);
        // Login and pay are only exercised after the game has logged the SDK's init success.
        waitUntil(() -> game.log.contains("onResult 1 init success"));
    }

    /** Auto-login of "payer" through the game, which ends in MelreDorVerify. */
    private void login() {
        // A seeded refresh token sends game.login down the auto-login path with no login screen;
        // the wait ends once any onLoginResult line appears, whatever userId it carries.
        MLSDK.getInstance().setCache("MLRefreshToken", GameServer.issueRefreshToken("payer"));
        game.login();
        waitUntil(() -> game.log.stream().anyMatch(l -> l.startsWith("onLoginResult userId=")));
    }

    private long events(String name) {
        // Counts exact-name matches among AppLog's recorded event names, so repeats of one event
        // add up; 0 if it never fired.
        return AppLog.eventNames().stream().filter(name::equals).count();
    }

    private static String toast() {
        // Idling the main looper first lets a toast posted from a callback be shown before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The order poller sleeps 25 s / 20 s between checks; an interrupt makes it check at once. */
    private static void pokePoller() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Only threads sleeping with a timeout are candidates; others, including the test
            // thread itself, are never interrupted.
            if (t.getKey().getState() != Thread.State.TIMED_WAITING) continue;
            for (StackTraceElement e : t.getValue()) {
                // One frame from a ManweiSDK inner class (name starting with ManweiSDK$) is enough
                // to interrupt that thread, hence the break.
                if (e.getClassName().startsWith(ManweiSDK.class.getName() + "$")) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
    }

    @Test
    public void verifyMakesTokenAndCaches() {
        // The token and caches checked here are what the verify step left behind; the @1008601
        // suffix on the cache keys is the same value the service pages pass as channelId.
        login();
        MelreDorToken token = MLSDK.getInstance().getUToken();
        assertTrue(token.isSuc());
        assertEquals(GameServer.accountField("payer", "userId"), token.getUserID());
        assertEquals(token.getUserID(), MLSDK.getInstance().getCache("userInfo.userId@1008601"));
        assertEquals("1008601", MLSDK.getInstance().getCache("childId@1008601"));
        assertEquals(GameServer.accessTokenOf("payer"), MLSDK.getInstance().getAccessToken());
        assertEquals(GameServer.accessTokenOf("payer"), MLSDK.getInstance().getCache("userInfo.accessToken@1008601"));
        // regFlag 1: ManweiSDK.loginResponse reports the new user
        assertEquals(1, events("register"));
        assertEquals(token.getUserID(), AppLog.getUserUniqueID());

        // a reply whose extData is "null" is still a login, and clears the child channel
        GameServer.setAccountFlag("payer", "noChildChannel", true);
        assertTrue(MelreDorVerify.auth(Collections.singletonMap("userToken", token.getToken())).isSuc());
        // After such a reply childId is the empty string, not null.
        assertEquals("", MLSDK.getInstance().getCache("childId@1008601"));

        // A bad userToken gives an unsuccessful token and the login-expired toast rather than an
        // exception.
        MelreDorToken refused = MelreDorVerify.auth(Collections.singletonMap("userToken", "bad"));
        assertFalse(refused.isSuc());
        assertEquals("登录已过期", toast());
    }

    @Test
    public void payRefusesMissingParamsTokenAndServerError() {
        // An empty product name is refused with the missing-parameter toast, and a null access
        // token with the relogin toast; requestCount 0 shows neither reached /v2/Pay/Order.
        game.pay("p6", "", 600);
        assertEquals("支付关键参数缺失，请参照文档检查", toast());
        MLSDK.getInstance().setAccessToken(null);
        game.pay("p6", "六元礼包", 600);
        assertEquals("登录已失效，请重新登录后再支付", toast());
        assertEquals(0, GameServer.requestCount("/v2/Pay/Order"));
        login();
        // With a valid login, amount 0 is refused with the amount-error toast, which arrives
        // later, so the test polls for it instead of reading toast() once.
        game.pay("p6", "六元礼包", 0);
        waitUntil(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidOrderReachesAdReportsByBid() throws Exception {
        login();
        game.pay("p6", "六元礼包", 600);
        waitUntil(() -> GameServer.lastOrderId() != null);
        String orderId = GameServer.lastOrderId();
        // The order the stub recorded must carry the game's reference game-order-1 in orderExt.
        assertEquals("game-order-1", GameServer.orderField(orderId, "orderExt"));
        // Each attempt interrupts the sleeping poller, so checks happen within the wait instead of
        // every 20 to 25 s.
        waitUntil(() -> { pokePoller(); return GameServer.requests("/payment/pay/checkorder").stream()
                .anyMatch(r -> orderId.equals(((Map) r.get("params")).get("orderId"))); });
        assertEquals(0, events("purchase"));
        GameServer.markPaid(orderId);
        waitUntil(() -> { pokePoller(); return events("purchase") == 1; });

        // paySuc report, then bid com.solnomex.shxml_sbhx_1: purchase and logPay at once
        waitUntil(() -> GameServer.requestCount("/gameEvent/paySuc") == 1);
        Map<String, String> report = GameServer.lastHeaders("/gameEvent/paySuc");
        assertEquals(orderId, report.get("orderid"));
        assertEquals("600", report.get("amount"));
        // Reads the first recorded purchase event; currency_amount 6 against the order's 600 shows
        // the amount is reported divided by 100, 600 to 6.
        JSONObject purchase = AppLog.events().get(AppLog.eventNames().indexOf("purchase")).params;
        assertEquals("p6", purchase.getString("content_id"));
        assertEquals(6, purchase.getInt("currency_amount"));
        waitUntil(() -> GameServer.requestCount("/gameEvent/logPay") == 1);

        // Shapes the pay result as dealPayResult receives it: an outer data object whose data
        // field is a JSON string, not an object, holding orderId, amount 600 and productId p6.
        String paid = new JSONObject().put("data", new JSONObject().put("data", new JSONObject()
                .put("orderId", orderId).put("amount", 600).put("productId", "p6").toString())).toString();
        // The properties are changed in place, so each setProperty switches which bid branch the
        // next dealPayResult takes; finally restores the sbhx bid.
        java.util.Properties settings = MLPropertiesUtils.initProperties(game);
        try {
            // _sbxg700: accumulated charge still 0 here, asked again 20 s later: 600 stays below 700
            settings.setProperty("ML_BID", "com.solnomex.shxml_sbxg700_1");
            ManweiSDK.getInstance().dealPayResult(paid);
            // Moves the main looper 20 s on, so the delayed second check runs now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // AccountVists holds the accumulated charge under the channel user id: 600 after this
            // one payment.
            waitUntil(() -> game.getSharedPreferences("AccountVists", 0).getInt(ManweiSDK.channel_UserId, 0) == 600);
            assertEquals(1, events("purchase"));
            // _sbxg600: the stored charge reaches the limit, reported at once
            settings.setProperty("ML_BID", "com.solnomex.shxml_sbxg600_1");
            ManweiSDK.getInstance().dealPayResult(paid);
            // The count goes from 1 to 2 with no wait, and exactly one tfuserdata report is sent.
            assertEquals(2, events("purchase"));
            assertEquals(1, GameServer.requestCount("/Adm/IData/API/tfuserdata"));

            // any other bid: registered today, so the server's GameDeduct answer decides
            settings.setProperty("ML_BID", "com.solnomex.shxml_1");
            ManweiSDK.getInstance().dealPayResult(paid);
            // This branch waits on the GameDeduct reply, so the third purchase arrives
            // asynchronously; the request's source param carries the bid.
            waitUntil(() -> events("purchase") == 3);
            assertEquals("com.solnomex.shxml_1", GameServer.lastParams("/Adm/IData/GameDeduct/GameDeductAPI").get("source"));
        } finally {
            settings.setProperty("ML_BID", "com.solnomex.shxml_sbhx_1");
        }
    }

    @Test
    public void h5OrderOpensNetActivity() {
        login();
        GameServer.setAccountFlag("payer", "h5Pay", true);
        game.pay("p6", "六元礼包", 600);
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NetActivity.class.getName(), intent.getComponent().getClassName());
        String url = "https://sdk.mlgame.test:8443/pay/h5?orderId=" + GameServer.lastOrderId();
        assertEquals(url, intent.getStringExtra("url"));

        // Robolectric only records the started intent, so the page is built from it by hand.
        NetActivity page = Robolectric.buildActivity(NetActivity.class, intent).setup().get();
        WebView web = page.findViewById(id(page, "net_webview"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(id(page, "ml_btn_pay_cancel")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void realNameWarningLeadsToVerification() {
        login();
        GameServer.setAccountFlag("payer", "realNameRequired", true);
        game.pay("p6", "六元礼包", 600);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id(game, "textMessage_text")) != null);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        warn.findViewById(id(game, "btn_ok")).performClick();
        assertFalse(warn.isShowing());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), intent.getComponent().getClassName());

        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        form.findViewById(id(form, "btn_sure")).performClick();
        assertEquals("姓名不能为空", toast());
        ((TextView) form.findViewById(id(form, "edt_IDname"))).setText("张三");
        form.findViewById(id(form, "btn_sure")).performClick();
        assertEquals("身份证号码不能为空", toast());
        ((TextView) form.findViewById(id(form, "edt_IDcard"))).setText("110105194912310021");
        form.findViewById(id(form, "btn_sure")).performClick();
        waitUntil(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        ((TextView) form.findViewById(id(form, "edt_IDcard"))).setText("11010519491231002X");
        form.findViewById(id(form, "btn_sure")).performClick();
        waitUntil(form::isFinishing);
        assertEquals("true", GameServer.accountField("payer", "realNamed"));
    }

    private static int id(Activity a, String name) {
        // Resolves a view id by name in the activity's own package instead of through the R class;
        // 0 if the name is unknown.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
