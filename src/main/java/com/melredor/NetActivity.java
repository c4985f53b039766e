/*
 * Title-less activity that opens the "url" extra in a WebView with JavaScript and DOM storage on.
 * MLWebViewClient handles page navigation, and the close button finishes the activity.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.MLWebViewClient;
import com.solnomex.utils.ResourceHelper;

/**
 * Web pay page: loads the "url" extra (the order's payUrl) in a WebView; the close button ends the page.
 */
public class NetActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));

        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        TextView title = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_pay_title_tips"));
        // Passing the identifier itself selects the setText(int) overload, so the text is read
        // from that string resource.
        title.setText(ResourceHelper.getIdentifier(this, "R.string.ml_pay_recharge"));
        Button close = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own viewport width and zooms
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Fixing text zoom at 100 keeps the page's text size from following the system font scale.
        webSettings.setTextZoom(100);
        webView.setWebViewClient(new MLWebViewClient(this));

        Intent intent = getIntent();
        String url = intent == null ? null : intent.getStringExtra("url");
        // A missing intent, a missing extra or an empty string leaves the WebView blank.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }
}
