/*
 * Robolectric tests of CustomerServiceActivity opened with type "kf" or "forum". They check the
 * loaded URL, which always ends with the extContentUrl as its query, and that a tel link opens the
 * system. They check the "tribune" cookie, restored from and saved back to the AccountVists
 * preferences. They check the error view that replaces the WebView and reloads on a click, and the
 * image chooser whose result reaches the page's file callback.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.utils.MLPropertiesUtils;
import com.solnomex.shxml.R;

import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: customer service / community page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /**
     * Every test opens with extContentUrl "channel=1", which appears as the query of each expected
     * URL.
     */
    private static CustomerServiceActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class)
                .putExtra("type", type).putExtra("extContentUrl", "channel=1");
        // setup() runs create, start, resume and makes the activity visible, so the WebView has
        // loaded before any assertion.
        return Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.net_webview);
    }

    @Test
    public void kfPageLoadsCustomerServiceUrl() {
        CustomerServiceActivity activity = open("kf");
        WebView webView = webView(activity);
        // The expected URL is the kf page address plus "?" and the extContentUrl.
        assertEquals("https://kf.service.example/?channel=1", shadowOf(webView).getLastLoadedUrl());
        // API 21-23 call only the url form: a tel link goes to the system there
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        // A true return means the WebView does not load the link, and the started intent carries
        // the tel URI.
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void forumPlateFromChannelKeepsTribuneCookie() {
        // The test changes this Properties object later and expects the next open to see the
        // change.
        Properties settings = MLPropertiesUtils.initProperties(RuntimeEnvironment.getApplication());
        // The saved cookie is written before the activity opens, so it is there when the page
        // loads.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountVists", 0).edit()
                .putString("tribune", "tribune=saved").commit();
        // ML_CHANNEL 1008601: its first 5 characters name the plate
        CustomerServiceActivity activity = open("forum");
        WebView webView = webView(activity);
        String url = "https://forum.service.example/plate/index/10086?channel=1";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("tribune=saved"));

        // A newer cookie set on the page's URL must replace the saved one when the page finishes.
        CookieManager.getInstance().setCookie(url, "tribune=fresh");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(activity.getSharedPreferences("AccountVists", 0).getString("tribune", "").contains("tribune=fresh"));

        // an ext channel too short to name a plate: nothing loads
        settings.setProperty("ML_EXT_CHANNEL", "10086");
        try {
            // With the short ext channel, no URL is loaded at all.
            assertNull(shadowOf(webView(open("forum"))).getLastLoadedUrl());
        } finally {
            // Removed in finally so other tests see the default channel.
            settings.remove("ML_EXT_CHANNEL");
        }
    }

    @Test
    public void loadErrorShowsErrorPageAndClickReloads() {
        CustomerServiceActivity activity = open("kf");
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a failed image leaves the page that loaded in place
        client.onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://kf.service.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertNull(((ViewGroup) webView.getParent()).findViewById(R.id.ml_error_layout));
        // The older int, String, String overload, with -2 for the main URL, is the call that puts
        // the error view in place.
        client.onReceivedError(webView, -2, "host lookup", "https://kf.service.example/");

        ViewGroup parent = (ViewGroup) webView.getParent();
        View errorView = parent.findViewById(R.id.ml_error_layout);
        assertNotNull(errorView);
        // The WebView is hidden while the error view is shown.
        assertEquals(View.GONE, webView.getVisibility());

        // A click reloads once and removes the error view at once. The WebView shows again only
        // after the main looper has run 600 ms of delayed work.
        errorView.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertNull(parent.findViewById(R.id.ml_error_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void imageChooserResultGoesToPage() {
        CustomerServiceActivity activity = open("kf");
        WebView webView = webView(activity);
        // An array holds the chooser result because the lambda can only write through an
        // effectively final reference.
        Uri[][] picked = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chooser.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the picked image to the activity's onActivityResult.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        // The picked URI reaches the page as the first element of the array.
        assertEquals(image, picked[0][0]);
    }
}
