/*
 * A menu screen with three entries. The service and community rows open CustomerServiceActivity
 * with a type and a query of channel, user id and access token. Any tap on the three entries
 * closes the menu, and on destroy the game activity's ball is made visible again.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melredor.CustomerServiceActivity;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.solnomex.utils.ResourceHelper;

/**
 * The centre the floating ball opens (layout main_menu_layout): customer service, community and
 * close. The ball shows again when the centre closes.
 */
public class XFCenterActivity extends MLBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.main_menu_layout"));
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ll_kefu")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ll_fanpage")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdentifier(this, "R.id.ll_hide")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getIdentifier(this, "R.id.ll_kefu")) {
            openPage("kf");
        } else if (id == ResourceHelper.getIdentifier(this, "R.id.ll_fanpage")) {
            openPage("forum");
        }
        // Runs for all three entries, so the hide row only closes the menu.
        finish();
    }

    private void openPage(String type) {
        MLSDK sdk = MLSDK.getInstance();
        // Builds only a query string. For example, channel 3, uid 42 and no token give
        // channel=3&uid=42&token=.
        Uri query = new Uri.Builder()
                .appendQueryParameter("channel", String.valueOf(sdk.getCurrChannel()))
                .appendQueryParameter("uid", text(sdk.getUToken().getUserID()))
                .appendQueryParameter("token", text(sdk.getAccessToken()))
                .build();
        Intent intent = new Intent(this, CustomerServiceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extContentUrl", query.getEncodedQuery());
        startActivity(intent);
    }

    private static String text(String value) {
        // Null becomes "", so every key still appears in the query.
        return value == null ? "" : value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activity game = MLSDK.getInstance().getContext();
        // If the cached holder belongs to a different activity, get returns a fresh holder with no
        // view, and nothing is shown.
        FloatingMagnetView ball = game == null ? null : FloatingView.get(game).getView();
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
        }
    }
}
