/*
 * Exercises the H5 view's JS bridge through its WebChromeClient and WebViewClient. It covers JSON
 * prompts that name a method (toast, loading, copy, paste or an unknown one), alert and confirm
 * dialogs, and an external pay link. setUp opens the H5 view from the example game after init and
 * keeps its WebView and chrome client. A prompt naming a callback is answered by evaluating a call
 * to that function on mlcorev3, and one without a callback is answered through the prompt result.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melredor.WebDialogTest;
import com.solnomex.example.GameActivity;
import com.solnomex.stub.GameServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the H5 view's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class EngViewTest {
    private GameActivity game;
    private EngView engView;
    private WebView webView;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        GameServer.start();
        game = Robolectric.setupActivity(GameActivity.class);
        CoreJobsTest.waitUntil(() -> game.log.contains("onResult 1 init success"));
        WebDialogTest.tap(game, "H5游戏");
        engView = game.engView;
        webView = engView.webView;
        chrome = shadowOf(webView).getWebChromeClient();
    }

    /**
     * Sends the JSON as the prompt message with a listener that does nothing, then returns the
     * last script the WebView evaluated. If the method evaluates nothing, that is the previous
     * script.
     */
    private String prompt(String json) {
        chrome.onJsPrompt(webView, "https://h5.mlgame.test/", json, "", new JsPromptResult(r -> { }));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void promptOperationsAnswerThroughCallback() throws Exception {
        String page = WebDialogTest.fetch(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.contains("var mlcorev3 = {onToast:"));
        // The JSON is what the served page passes to prompt: from just after prompt(' (8
        // characters) up to the next ').
        int start = page.indexOf("prompt('") + 8;
        String json = page.substring(start, page.indexOf("')", start));
        assertEquals("mlcorev3.onToast({\"code\":0})", prompt(json));
        assertEquals("欢迎来到H5游戏", ShadowToast.getTextOfLatestToast());

        prompt("{\"method\":\"loading\",\"show\":true,\"callback\":\"onLoad\"}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Hiding must dismiss the same dialog and clear the helper's field.
        assertEquals("mlcorev3.onLoad({\"code\":0})", prompt("{\"method\":\"loading\",\"show\":false,\"callback\":\"onLoad\"}"));
        assertFalse(loading.isShowing());
        assertNull(engView.helper.loadingDialog);

        prompt("{\"method\":\"copy\",\"text\":\"gift-42\",\"callback\":\"onCopy\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Paste reads back what copy just placed on the clipboard.
        assertEquals("mlcorev3.onPaste({\"data\":\"gift-42\",\"code\":0})", prompt("{\"method\":\"paste\",\"callback\":\"onPaste\"}"));

        // An unknown method answers with code -1.
        assertTrue(prompt("{\"method\":\"fly\",\"callback\":\"onFly\"}").startsWith("mlcorev3.onFly({\"code\":-1"));
    }

    @Test
    public void promptWithoutCallbackAnswersThePrompt() {
        JsPromptResult result = new JsPromptResult(r -> { });
        game.getSystemService(ClipboardManager.class).setText("code-7");
        chrome.onJsPrompt(webView, "https://h5.mlgame.test/", "{\"method\":\"paste\"}", "", result);
        assertEquals("{\"data\":\"code-7\",\"code\":0}", result.getStringResult());
        // With no callback the reply goes only to the prompt result and nothing is evaluated.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void alertAndConfirmResolveTheirResult() {
        JsResult alert = new JsResult(r -> { });
        // Alert takes plain text; confirm below takes JSON with title and msg.
        chrome.onJsAlert(webView, "https://h5.mlgame.test/", "plain text", alert);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(webView, "https://h5.mlgame.test/", "{\"title\":\"t\",\"msg\":\"sure?\"}", confirm);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button must cancel the result and close the dialog.
        assertTrue(shadowOf(confirm).wasCancelled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weixinLinkOpensOutsideOncePerBlock() {
        String pay = "weixin://wap/pay?prepayid=1";
        // true means the client kept the link and started an external activity with it as data.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pay));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(pay, intent.getDataString());

        // A repeat right away starts nothing; after 4 s of looper time the same link opens again.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pay);
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, pay);
        assertEquals(pay, shadowOf(game).getNextStartedActivity().getDataString());
    }
}
