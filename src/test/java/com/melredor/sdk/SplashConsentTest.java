/*
 * Walks the launch flow. SplashActivity fades and hands over to MLSplashActivity, which shows the
 * service and privacy consent dialog. Agreeing stores a flag in shared preferences and, after a
 * permission dialog, starts the game; a stored flag skips every dialog. Rejecting leads to a
 * second dialog whose buttons either return to consent or end the process. setUp clears
 * ShadowProcess's killed list so each wasKilled check sees only the current test.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.NetMessageActivity;
import com.solnomex.shxml.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Job 1: launcher, splash, service/privacy consent, permission dialog, game start. */
@RunWith(RobolectricTestRunner.class)
public class SplashConsentTest {

    /**
     * Each legal link appends its path and the SDK's query to this base.
     */
    private static final String BASE = "https://sdk.mlgame.test:8443/v3/uc/";

    @Before
    public void setUp() {
        ShadowProcess.clearKilledProcesses();
    }

    /** Starts the launcher, lets the fade end and starts what it hands over to. */
    private MLSplashActivity launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds of looper time cover the fade and the hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MLSplashActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric starts nothing itself, so the next activity is built from the captured
        // intent.
        return Robolectric.buildActivity(MLSplashActivity.class, next).setup().get();
    }

    /**
     * The latest dialog must be showing. After the click, posted work runs, and the dialog is
     * returned so tests can tell dialogs apart by identity.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * false when the flag was never stored.
     */
    private boolean consent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AccountVists", 0)
                .getBoolean("isAllowService", false);
    }

    @Test
    public void agreeStoresConsentAndStartsGameAfterPermissionDialog() {
        MLSplashActivity activity = launch();
        Dialog service = click(R.id.btn_ok);
        assertTrue(consent());
        // ML_SKIP_PERMISSION=false: the permission dialog comes before the game
        Dialog permission = click(R.id.btn_ok);
        // A different dialog object shows the permission dialog followed consent.
        assertNotSame(service, permission);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solnomex.example.GameActivity", game.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // consent stored: the next start goes straight to the game, no dialog
        MLSplashActivity again = launch();
        assertEquals("com.solnomex.example.GameActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is still the permission one, so the second launch opened none.
        assertSame(permission, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectThenThinkAgainShowsServiceDialogAgain() {
        launch();
        Dialog service = click(R.id.btn_cancel);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotSame(service, tip);
        // Clicking the tip's ok button must bring back a fresh consent dialog with its agree
        // label.
        assertEquals("我再想想", ((TextView) tip.findViewById(R.id.btn_ok)).getText().toString());
        click(R.id.btn_ok);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(tip, again);
        assertTrue(again.isShowing());
        assertEquals("同意", ((TextView) again.findViewById(R.id.btn_ok)).getText().toString());
        // Going back to consent must not kill the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rejectThenRevokeEndsTheApp() {
        MLSplashActivity activity = launch();
        click(R.id.btn_cancel);
        // The second dialog's cancel button carries the revoke label; clicking it ends the app.
        assertEquals("取消授权",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel)).getText().toString());
        click(R.id.btn_cancel);
        // SplashPermissionCallback got false: it kills the process (a recorded no-op here)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Consent stays unstored and no activity starts.
        assertFalse(consent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksOpenNetMessageActivityWithTheirUrl() {
        MLSplashActivity activity = launch();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorted by span start so the links line up with paths in text order.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        String[] paths = {"agreement", "privacy", "privacy/kids"};
        assertEquals(paths.length, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(NetMessageActivity.class.getName(), intent.getComponent().getClassName());
            // Example: the first link must give BASE + "agreement" + the channel and bar query.
            String url = BASE + paths[i] + "?channelId=1008601&bar=0";
            assertEquals(url, intent.getStringExtra("url"));

            // The page loads the URL, shows the title from the intent, and its close button
            // finishes it.
            NetMessageActivity page = Robolectric.buildActivity(NetMessageActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.hw_webview);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertEquals(intent.getStringExtra("title"),
                    ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            page.findViewById(R.id.hw_close_kf).performClick();
            assertTrue(page.isFinishing());
        }
        // the links leave the consent dialog open
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
