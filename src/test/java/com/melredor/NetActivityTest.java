/*
 * One Robolectric test of NetActivity's web client. A main-URL load failure hides the WebView
 * behind an error view, and a favicon failure adds nothing. Clicking the error view reloads once,
 * and after a page finish plus 500 ms of looper time the error view is removed and the WebView
 * shown again. A non-web scheme goes to the system as ACTION_VIEW.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnomex.shxml.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the web pay page's MLWebViewClient: error page and reload, external schemes to the system. */
@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {

    @Test
    public void errorPageReloadsAndExternalSchemesGoToTheSystem() {
        String url = "https://sdk.mlgame.test:8443/pay/h5?orderId=O1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class).putExtra("url", url);
        NetActivity activity = Robolectric.buildActivity(NetActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.net_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ViewGroup parent = (ViewGroup) web.getParent();

        // a failed load (host lookup, -2) puts the error page in the WebView's place
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, -2, "host lookup", url);
        client.onPageFinished(web, url);
        assertEquals(View.GONE, web.getVisibility());
        // The error view is looked up just before the WebView in the same parent.
        View error = parent.getChildAt(parent.indexOfChild(web) - 1);
        // a failing favicon leaves the page alone
        client.onReceivedError(web, -2, "host lookup", "https://sdk.mlgame.test:8443/favicon.ico");
        // The child count stays at three after the favicon error, so no second error view was
        // added.
        assertEquals(parent.getChildCount(), 3);

        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // Removing the error view and showing the WebView wait on delayed main-looper work, so the
        // clock is advanced 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-1, parent.indexOfChild(error));
        assertEquals(View.VISIBLE, web.getVisibility());

        // A true return means the WebView does not load the weixin link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", outside.getDataString());
    }
}
