/*
 * Activity that sets the "title" extra as its heading and loads the "url" extra in a
 * JavaScript-enabled WebView driven by MLWebViewClient. The activity is itself the close view's
 * listener, so a tap finishes it.
 */
package com.melredor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.sdk.utils.MLWebViewClient;
import com.solnomex.utils.ResourceHelper;

/**
 * Shows a message page (agreement, privacy policy) from the "url" extra under the "title" extra.
 */
public class NetMessageActivity extends Activity implements View.OnClickListener {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_kf_layout"));
        TextView title = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.tv_title"));
        title.setText(getIntent().getStringExtra("title"));
        findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_close_kf")).setOnClickListener(this);
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MLWebViewClient(this));
        String url = getIntent().getStringExtra("url");
        // Only null is skipped; without a url the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is registered only on the close view, so any click that reaches here closes
        // the page.
        finish();
    }
}
