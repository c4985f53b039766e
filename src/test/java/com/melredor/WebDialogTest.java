/*
 * Drives the example game's notice web dialog under Robolectric and checks two paths through its
 * WebViewClient. In the first, a failed load swaps the WebView for an error layout until a click
 * reloads the page. In the second, a package link goes to DownloadManager and, once the completion
 * broadcast arrives, becomes an install intent with a content URI. showDialog starts the local
 * GameServer, waits for SDK init, taps the button and returns the dialog's WebView; it also stores
 * the activity the download test reads afterwards. tap and fetch are public static so other test
 * classes reuse them.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.webkit.WebViewClient;

import com.melredor.download.MLUpdatePackage;
import com.solnomex.example.GameActivity;
import com.solnomex.shxml.R;
import com.solnomex.stub.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: web dialog, its error page and the update download. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    /**
     * Both the WebView's last loaded URL and the HTTP fetch are checked against this exact string,
     * so a change of path or query in the SDK breaks both checks.
     */
    private static final String PAGE = "https://sdk.mlgame.test:8443/v3/notice?channelId=1008601";

    /**
     * Set by showDialog; only usable after it has run.
     */
    private GameActivity activity;

    private WebView showDialog() throws Exception {
        GameServer.start();
        activity = Robolectric.setupActivity(GameActivity.class);
        // Up to 200 rounds, each moving the paused main looper 50 ms on and sleeping 20 ms so
        // server threads can answer. If init never succeeds the loop just ends and a later
        // assertion fails instead.
        for (int i = 0; i < 200 && !activity.log.contains("onResult 1 init success"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The latest dialog must be the one this tap opened, so no other dialog may appear between
        // the tap and the lookup.
        tap(activity, "公告");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The fetch checks that the server serves a body for this channel, not only that the
        // WebView was pointed at the URL.
        assertTrue(fetch(PAGE).contains("渠道 1008601 的"));
        return webView;
    }

    /** Clicks the example game's button with this text. */
    public static void tap(Activity game, String text) {
        // Assumes the content view's first child is a ViewGroup holding only Buttons; any other
        // child type throws ClassCastException. Every button whose label matches is clicked, so
        // duplicate labels are all pressed, and no match clicks nothing.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.equals(((Button) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
    }

    /** The page as the stand-in answers it; a status other than 200 throws. */
    public static String fetch(String url) throws IOException {
        // The whole body is read at once and decoded as UTF-8; try-with-resources closes the
        // stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loadErrorShowsErrorPageAndClickReloads() throws Exception {
        WebView webView = showDialog();
        // Robolectric's WebView loads nothing, so the test calls the client's callbacks by hand in
        // the order a real load reports them: start, then error.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the four-argument callback.
        client.onReceivedError(webView, -2, "host lookup", PAGE);
        // Lets posted UI work run before the view tree is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup parent = (ViewGroup) webView.getParent();
        View errorView = parent.findViewById(R.id.ml_error_layout);
        assertNotNull(errorView);
        assertEquals(View.GONE, webView.getVisibility());

        // The click must reload the same URL; the finish callback afterwards must remove the error
        // layout and show the WebView again.
        errorView.performClick();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        assertNull(parent.findViewById(R.id.ml_error_layout));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void apkLinkDownloadsAndInstallsWhenComplete() throws Exception {
        // As on a device, the public Download folder lies in the external storage (the FileProvider root).
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        WebView webView = showDialog();
        // true means the client took the link itself instead of letting the WebView navigate to
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://cdn.mlgame.test/game_2.apk"));

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // The download is enqueued off the test thread, so this waits up to about 5 s of real time
        // for the first request.
        for (int i = 0; i < 100 && shadowManager.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowManager.getRequestCount());
        // The id comes from the SDK's shared preferences; -1 means none was stored.
        long id = activity.getSharedPreferences("DownLoad.File", 0).getLong("downloadId", -1L);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowManager.getRequest(id));
        assertEquals("https://cdn.mlgame.test/game_2.apk", request.getUri().toString());

        // The download manager finishes the file and tells the app.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A real file at the request's destination gives the completion handler something to hand
        // to the installer.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // API 24 already refuses file URIs
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        // SDK_INT is a static field that outlives this test, so finally always restores
        // Robolectric's API level.
        try {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }

        // The install intent must carry a content URI under the FileProvider authority, not a file
        // URI.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.solnomex.shxml.fileProvider", install.getData().getAuthority());

        // a package link without a file name is downloaded, not taken for the saved package
        MLUpdatePackage.instance.DownloadApk("https://cdn.mlgame.test/latest");
        // Waits for a second request; a count still at 1 would mean the link was not downloaded.
        for (int i = 0; i < 100 && shadowManager.getRequestCount() == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, shadowManager.getRequestCount());
        // No install starts for the new link.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
