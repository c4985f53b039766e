/*
 * Example host activity for the SDK. onCreate builds a vertical column of buttons in code, and
 * each button runs one SDK call through a Runnable. It registers itself as the SDK listener before
 * init, so results reach its callbacks. Those callbacks only print, appending each line to the
 * public log and to stdout. openH5 swaps the whole content view for an EngView, and
 * onActivityResult offers results to that view before the SDK sees them.
 */
package com.solnomex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melredor.MelreDorPay;
import com.melredor.MelreDorUser;
import com.melredor.WebCustomDiaLog;
import com.melredor.sdk.EngView;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLShareParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.plugin.UMLShare;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example game: inits the SDK and offers the calls a game makes; prints what comes back.
 */
public class GameActivity extends Activity implements MLSDK.SDKListener {
    /** Every line the game printed, oldest first. */
    public final List<String> log = new ArrayList<String>();
    /** The H5 game view, once opened. */
    public EngView engView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The labels are the Chinese texts shown on screen. Each lambda defers its call until the
        // button is tapped.
        addButton(root, "登录", () -> login());
        addButton(root, "切换账号", () -> switchAccount());
        addButton(root, "注销", () -> logout());
        addButton(root, "提交角色", () -> submitRole("enterServer"));
        // 600 is handed unchanged to setPrice as the priceFen argument.
        addButton(root, "支付", () -> pay("p6", "六元礼包", 600));
        addButton(root, "分享", () -> share());
        // The notice URL is built on every tap from the SDK's main URL, with the current channel
        // id as the channelId query value.
        addButton(root, "公告", () -> openWebDialog(MLSDK.getInstance().getMainURL() + "/v3/notice?channelId="
                + MLSDK.getInstance().getCurrChannel()));
        addButton(root, "H5游戏", () -> openH5(MLSDK.getInstance().getMainURL() + "/h5/game"));
        addButton(root, "退出", () -> exit());
        setContentView(root);
        // The listener is set before init so that results produced by init already have a
        // receiver.
        MLSDK.getInstance().setSDKListener(this);
        MLSDK.getInstance().init(this);
    }

    private void addButton(LinearLayout root, String text, Runnable action) {
        Button b = new Button(this);
        b.setText(text);
        // The click runs the stored Runnable on the UI thread.
        b.setOnClickListener(v -> action.run());
        root.addView(b);
    }

    private void print(String line) {
        // The log keeps every printed line in call order, so other code can read the full history.
        log.add(line);
        System.out.println("[game] " + line);
    }

    public void login() {
        MelreDorUser.getInstance().login();
    }

    public void switchAccount() {
        MelreDorUser.getInstance().switchLogin();
    }

    public void logout() {
        MelreDorUser.getInstance().logout();
    }

    /**
     * The event name comes from the caller, e.g. "enterServer" from the button. The role and
     * server values are fixed samples.
     */
    public void submitRole(String eventName) {
        Map<String, String> role = new HashMap<String, String>();
        role.put("eventName", eventName);
        role.put("roleId", "1001");
        role.put("roleName", "剑客");
        role.put("roleLevel", "12");
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        MLUserExtraData data = new MLUserExtraData();
        data.setMapUserExtraData(role);
        MelreDorUser.getInstance().submitExtraData(data);
    }

    /**
     * Uses the same sample role and server as submitRole, so a payment matches the submitted role.
     */
    public void pay(String productId, String productName, int priceFen) {
        MLPayParams p = new MLPayParams();
        p.setProductId(productId);
        p.setProductName(productName);
        p.setProductDesc(productName);
        p.setPrice(priceFen);
        p.setRoleId("1001");
        p.setRoleName("剑客");
        p.setRoleLevel(12);
        p.setServerId("s1");
        p.setServerName("一区");
        p.setExtension("game-order-1");
        MelreDorPay.getInstance().pay(this, p);
    }

    public void share() {
        // init runs on every share before the support check.
        UMLShare.getInstance().init();
        // When sharing is unsupported, the method prints and returns without building any
        // parameters.
        if (!UMLShare.getInstance().isSupport("share")) {
            print("share not supported");
            return;
        }
        MLShareParams p = new MLShareParams();
        p.setTitle("一起来玩");
        p.setContent("邀请你加入游戏");
        p.setUrl(MLSDK.getInstance().getMainURL());
        UMLShare.getInstance().share(p);
        // This is printed right after share returns, not when a share result arrives.
        print("share sent");
    }

    /** The H5 game fills the screen. */
    public void openH5(String url) {
        // Each call makes a new EngView and replaces the one before it. setContentView drops the
        // button column, so the buttons are gone for the rest of this activity's life.
        engView = new EngView(this);
        setContentView(engView.getView());
        engView.loadUrl(url);
    }

    public void openWebDialog(String url) {
        new WebCustomDiaLog.Builder(this, url).show();
    }

    public void exit() {
        MelreDorUser.getInstance().exit();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here; it goes to the SDK's exit flow.
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The EngView gets first claim on a result, and a true return keeps it from the SDK.
        // Before openH5 has run, every result goes to the SDK.
        if (engView != null && engView.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(int code, String msg) {
        print("onResult " + code + " " + msg);
    }

    @Override
    public void onLoginResult(MelreDorToken token) {
        // On failure neither the user id nor the token is printed.
        print(token.isSuc() ? "onLoginResult userId=" + token.getUserID() + " token=" + token.getToken()
                : "onLoginResult failed");
    }

    @Override
    public void onLogout() {
        print("onLogout");
    }
}
